/*
 * Runs three-step phone registration in one screen by toggling three layouts: phone entry, code
 * entry, then name and password. Submitting the phone stores it in a field and at once requests an
 * SMS code, starting a 60-second countdown on a Handler that disables both resend controls until
 * it ends or a request fails. A verified code reveals the last step, and registration is followed
 * by a user-info fetch before MainActivity is started through WelcomeActivity.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.data.vo.UserInfoVO;
import com.lanvitor.auctioncloud.ui.BaseCloudActivity;
import com.lanvitor.auctioncloud.ui.WelcomeActivity;
import com.lanvitor.auctioncloud.util.PhoneFormatter;
import com.lanvitor.auctioncloud.util.UiHelper;
import com.lanvitor.cloud.yuntongpai.R;

/**
 * 注册: 手机号 → 验证码 → 店名和密码, 注册后登录进入首页
 */
public class RegisterActivity extends BaseCloudActivity {

  @BindView(R.id.et_phone) EditText etPhone;
  @BindView(R.id.iv_clear_phone) ImageView ivClearPhone;
  @BindView(R.id.tv_submit_phone) TextView tvSubmitPhone;
  @BindView(R.id.ll_step_input_phone) LinearLayout llStepInputPhone;
  @BindView(R.id.et_validate) EditText etValidate;
  @BindView(R.id.tv_send_validate_left_time) TextView tvSendValidateLeftTime;
  @BindView(R.id.tv_sms_validate) TextView tvSmsValidate;
  @BindView(R.id.tv_submit_validate) TextView tvSubmitValidate;
  @BindView(R.id.ll_step_input_validate) LinearLayout llStepInputValidate;
  @BindView(R.id.tv_phone_submited) TextView tvPhoneSubmited;
  @BindView(R.id.et_password) EditText etPassword;
  @BindView(R.id.iv_clear_password) ImageView ivClearPassword;
  @BindView(R.id.et_name) EditText etName;
  @BindView(R.id.iv_clear_name) ImageView ivClearName;
  @BindView(R.id.tv_submit) TextView tvSubmit;
  @BindView(R.id.ll_step_input_name) LinearLayout llStepInputName;
  @BindView(R.id.tv_voice_tip) TextView tvVoiceTip;

  private final AccountApi repository = new AccountApi();
  private final Handler handler = new Handler();
  private int countdownSeconds;
  /**
   * Set by onSubmitPhone and reused by every later request, since the phone field is hidden after
   * step one.
   */
  private String phone;

  /**
   * Shows the current value, then decrements: starting at 60 it displays 60 down to 0 over 61
   * ticks a second apart, and the tick that shows 0 takes the count to -1 and restores the resend
   * text.
   */
  private final Runnable countdownRunnable = new Runnable() {
    @Override public void run() {
      tvSendValidateLeftTime.setText(countdownSeconds + "秒");
      if (--countdownSeconds == -1) {
        stopCountdown();
      } else {
        handler.postDelayed(this, 1000);
      }
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    ButterKnife.bind(this);
    UiHelper.connectEditTextAndClearButton(etPhone, ivClearPhone);
    UiHelper.connectEditTextAndClearButton(etName, ivClearName);
    UiHelper.connectEditTextAndClearButton(etPassword, ivClearPassword);
  }

  private void startCountdown() {
    tvSendValidateLeftTime.setEnabled(false);
    tvSmsValidate.setEnabled(false);
    countdownSeconds = 60;
    // Removing first keeps a repeated tap from running two loops that would each decrement the
    // same count.
    handler.removeCallbacks(countdownRunnable);
    handler.post(countdownRunnable);
  }

  private void stopCountdown() {
    // Called on success, on failure and after the last tick, so it must stay harmless when no tick
    // is pending.
    handler.removeCallbacks(countdownRunnable);
    tvSmsValidate.setEnabled(true);
    tvSendValidateLeftTime.setEnabled(true);
    tvSendValidateLeftTime.setText(getString(R.string.resend));
  }

  private SimpleCallback<Void> codeCallback() {
    return new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {
      }

      // Any code request failure re-enables resending at once instead of waiting out the
      // countdown.
      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
        stopCountdown();
      }
    };
  }

  @OnClick(R.id.tv_submit_phone) void onSubmitPhone() {
    phone = etPhone.getText().toString();
    // Only emptiness is checked; an 11-digit number is displayed in 3-4-4 groups and other lengths
    // as typed.
    if (phone.isEmpty()) {
      ToastUtils.show(R.string.input_phone_number);
      return;
    }
    tvPhoneSubmited.setText(PhoneFormatter.format(phone));
    tvVoiceTip.setText(String.format(getString(R.string.voice_validate_will_notice_by_phone), PhoneFormatter.format(phone)));
    llStepInputPhone.setVisibility(View.GONE);
    llStepInputValidate.setVisibility(View.VISIBLE);
    // Reuses the SMS click handler so moving to step two also sends the first code.
    onSmsValidate();
  }

  /**
   * The countdown label doubles as the resend button once it is enabled again, and it asks for a
   * voice code rather than an SMS.
   */
  @OnClick(R.id.tv_send_validate_left_time) void resend() {
    startCountdown();
    repository.requestVoiceCode(false, phone, null, codeCallback());
  }

  @OnClick(R.id.tv_sms_validate) void onSmsValidate() {
    startCountdown();
    repository.requestSmsCode(phone, 0, codeCallback());
  }

  @OnClick(R.id.tv_submit_validate) void onValidateCode() {
    repository.verifySmsCode(phone, etValidate.getText().toString(), new SimpleCallback<Void>(this) {
      @Override public void onNext(Void aVoid) {
        // Ends the countdown so no tick keeps updating the now hidden code step.
        stopCountdown();
        llStepInputValidate.setVisibility(View.GONE);
        llStepInputName.setVisibility(View.VISIBLE);
      }

      @Override public void onError(String text, @Nullable Throwable e) {
        super.onError(text, e);
        ToastUtils.show(text);
      }
    });
  }

  @OnClick(R.id.tv_submit) void onRegister() {
    // Sends the code still held in etValidate along with the password and name.
    repository.register(phone, etValidate.getText().toString(), etPassword.getText().toString(),
        etName.getText().toString(), new SimpleCallback<Void>(this) {
          @Override public void onNext(Void aVoid) {
            // Navigation waits for the user-info fetch; if it never reaches onNext the user stays
            // on this screen.
            repository.fetchUserInfo(new SimpleCallback<UserInfoVO>(RegisterActivity.this) {
              @Override public void onNext(UserInfoVO userInfoVO) {
                WelcomeActivity.startMainActivity(RegisterActivity.this);
                finish();
              }
            });
          }

          @Override public void onError(String text, @Nullable Throwable e) {
            super.onError(text, e);
            ToastUtils.show(text);
          }
        });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops pending ticks so the runnable cannot touch views after destruction.
    handler.removeCallbacks(countdownRunnable);
    repository.unsubscribeAll();
  }
}
