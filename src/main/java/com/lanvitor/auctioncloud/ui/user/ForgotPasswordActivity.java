/*
 * Three-step password reset: enter a phone number, verify a received code, then set a new
 * password. Submitting the phone slides the phone panel out and the code panel in, requests a
 * voice code, and starts a 60-second countdown that disables both resend options. Verifying the
 * code stops the countdown, and on success the screen slides to the password panel. The phone, the
 * code text and the new password are sent together to resetPassword, and on success the activity
 * returns the phone and password to its caller. phone is set only in onSubmitPhone, which must run
 * before any code request or verification uses it.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.LoadingDialog;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.ui.BaseCloudActivity;
import com.lanvitor.auctioncloud.util.PhoneFormatter;
import com.lanvitor.auctioncloud.util.UiHelper;
import com.lanvitor.cloud.yuntongpai.R;

public class ForgotPasswordActivity extends BaseCloudActivity {

  @BindView(R.id.ll_step_input_name) LinearLayout llStepInputName;
  @BindView(R.id.et_password)        EditText     etPassword;
  @BindView(R.id.ll_step_input_phone) LinearLayout llStepInputPhone;
  @BindView(R.id.tv_submit_phone)    TextView     tvSubmitPhone;
  @BindView(R.id.tv_submit)          TextView     tvSubmit;
  @BindView(R.id.iv_clear_phone)     ImageView    ivClearPhone;
  @BindView(R.id.ll_step_input_validate) LinearLayout llStepInputValidate;
  @BindView(R.id.et_validate)            EditText     etValidate;
  @BindView(R.id.tv_voice_tip)           TextView     tvVoiceTip;
  @BindView(R.id.tv_send_validate_left_time) TextView     tvSendValidateLeftTime;
  @BindView(R.id.tv_sms_validate)            TextView     tvSmsValidate;
  @BindView(R.id.tv_submit_validate)         TextView     tvSubmitValidate;
  @BindView(R.id.et_phone)                   EditText     etPhone;
  @BindView(R.id.iv_clear_password)          ImageView    ivClearPassword;

  private LoadingDialog loadingDialog;

  /**
   * Seconds left in the countdown; it is set to 60 at start and decremented once per tick.
   */
  private int      countdownSeconds;
  private Runnable countdownRunnable;
  private String   phone;

  private AccountApi repository = new AccountApi();
  private final int            stepName     = 1;
  /**
   * The step constants name the transition away from a panel: stepPhone moves from the phone panel
   * to the code panel, and stepValidate moves from the code panel to the password panel.
   */
  private final int            stepPhone    = 2;
  private final int            stepValidate = 3;
  private final Handler handler      = new Handler();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    ButterKnife.bind(this);

    init();
  }

  private void init() {
    loadingDialog = new LoadingDialog(this);

    countdownRunnable = new Runnable() {
      @Override public void run() {
        // The label shows the current value before it is decremented. Starting at 60, it reads 60,
        // 59 and so on down to 0, and the tick that shows 0 decrements to -1 and stops, giving 61
        // labels over about 60 seconds.
        tvSendValidateLeftTime.setText(countdownSeconds + "秒");

        if (--countdownSeconds == -1) {
          stopCountdown();
        } else {
          handler.postDelayed(this, 1000);
        }
      }
    };

    UiHelper.connectEditTextAndClearButton(etPhone, findViewById(R.id.iv_clear_phone));
    etPhone.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
        // Each submit button is enabled only while its field holds text; the three watchers apply
        // this rule to the phone, password and code fields.
        tvSubmitPhone.setEnabled(s.length() > 0);
      }
    });

    UiHelper.connectEditTextAndClearButton(etPassword, findViewById(R.id.iv_clear_password));
    etPassword.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {
        if(s.length() > 0) {
          tvSubmit.setEnabled(true);
        } else {
          tvSubmit.setEnabled(false);
        }
      }
    });

    etValidate.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {
        if(s.length() == 0) {
          tvSubmitValidate.setEnabled(false);
        } else {
          tvSubmitValidate.setEnabled(true);
        }
      }
    });
  }

  private void startCountdown() {
    // Both resend routes, voice and SMS, stay disabled until stopCountdown re-enables them.
    tvSendValidateLeftTime.setEnabled(false);
    tvSmsValidate.setEnabled(false);
    countdownSeconds = 60;
    // post rather than postDelayed, so the first label appears at once.
    handler.post(countdownRunnable);
  }

  private void stopCountdown() {
    // Removes any queued tick so that no further label updates arrive, then re-enables both resend
    // routes and shows the resend text.
    handler.removeCallbacks(countdownRunnable);
    tvSmsValidate.setEnabled(true);
    tvSendValidateLeftTime.setEnabled(true);
    tvSendValidateLeftTime.setText(getString(R.string.resend));
  }

  /**
   * Resend uses the same requestVoiceCode call as the initial phone submit.
   */
  @OnClick(R.id.tv_send_validate_left_time) void resend() {
    startCountdown();
    // On failure the countdown is stopped so the user can retry at once; success needs no action
    // because the countdown is already running.
    repository.requestVoiceCode(false, phone, null, new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {

      }

      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
        stopCountdown();
      }
    });
  }

  @OnClick(R.id.tv_sms_validate) void onSmsValidate() {
    startCountdown();

    // Requests the code by SMS with type 1 instead of by voice; error handling is the same as for
    // the voice resend.
    repository.requestSmsCode(phone, 1, new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {

      }

      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
        stopCountdown();
      }
    });
  }

  @OnClick(R.id.tv_submit_phone) void onSubmitPhone() {
    phone = etPhone.getText().toString();
    // The panel switches before the request completes, so a failed request leaves the user on the
    // code panel with resend re-enabled by stopCountdown.
    switchStep(stepPhone);
    // Fills the voice notice with the phone number after PhoneFormatter formats it.
    tvVoiceTip.setText(String.format(getString(R.string.voice_validate_will_notice_by_phone), PhoneFormatter.format(
        phone)));
    startCountdown();
    repository.requestVoiceCode(false, phone, null, new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {

      }

      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
        stopCountdown();
      }
    });
  }

  @OnClick(R.id.tv_submit_validate) void onValidateCode() {
    // The countdown is stopped before verification, so the resend options become available again
    // whether or not the code is accepted.
    stopCountdown();
    repository.verifySmsCode(phone, etValidate.getText().toString(), new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {
        // Only a verified code moves the screen to the password panel; on error the code panel
        // stays.
        switchStep(stepValidate);
      }

      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
      }
    });
  }

  @OnClick(R.id.tv_submit) void onReset() {
    loadingDialog.show();
    // The password is captured before the request, so the result intent holds the password read at
    // submit time.
    final String password = etPassword.getText().toString();
    // Sends the code still held in etValidate; the code panel is hidden after verification, but
    // its text is kept.
    repository.resetPassword(phone, etValidate.getText().toString(), etPassword.getText().toString(),
        new SimpleCallback<Void>(this) {
          @Override public void onNext(Void aVoid) {
            Intent intent = new Intent();
            // Returns the phone and the new password as extras named "phone" and "password",
            // together with RESULT_OK.
            intent.putExtra("phone", phone);
            intent.putExtra("password", password);
            setResult(RESULT_OK, intent);
            finish();
          }

          @Override public void onError(String text, @Nullable Throwable e) {
            super.onError(text, e);
            ToastUtils.show(text);
          }

          @Override public void onTerminate() {
            super.onTerminate();
            // Hides the loading dialog shown at the start of onReset.
            loadingDialog.dismiss();
          }
        });
  }

  private void switchStep(final int step) {
    final View fromStepView, toStepView;
    switch (step) {
      case stepPhone:
        fromStepView = llStepInputPhone;
        toStepView = llStepInputValidate;
        break;
      case stepValidate:
        fromStepView = llStepInputValidate;
        toStepView = llStepInputName;
        break;
      default:
        fromStepView = toStepView = null;
        break;
    }

    // Slide-out: the old panel moves from its own position to one full width to the left over 500
    // ms.
    TranslateAnimation fadeOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    fadeOut.setDuration(500);
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationRepeat(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        // The panel is hidden only after the slide ends, so it stays visible while it moves.
        fromStepView.setVisibility(View.GONE);
      }
    });

    // Slide-in: the new panel is made visible and enters from one full width to the right, so both
    // panels move together for 500 ms.
    TranslateAnimation fadeIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    fadeIn.setDuration(500);

    fromStepView.startAnimation(fadeOut);
    toStepView.setVisibility(View.VISIBLE);
    toStepView.startAnimation(fadeIn);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Drops the repository's pending requests when the screen is destroyed.
    repository.unsubscribeAll();
  }
}
