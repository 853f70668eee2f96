/*
 * Runs the SMS check that binds a bank card in the quick pay flow, with card and user details
 * passed in as a Serializable Params extra. When the window first gains focus, the code starts a
 * 60 second countdown on the send button without making a request. A later tap on send calls
 * checkBankInfo and starts the countdown again. On success that request saves the returned bindNo
 * into params. Submit then sends the typed code, together with that bindNo, to checkCaptcha. A
 * successful result hands control to ActivityNavigator with PayOrRechargeActivity as the target.
 * The countdown is a Runnable that reposts itself on the shared handler every second; onStop
 * removes all of the handler's callbacks and onStart resumes it.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ActivityNavigator;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.BankInfoCheckDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CaptchaCheckDTO;
import com.lanvitor.android.utils.ToastUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class QuickPaySendVCodeActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Starts true and is cleared on the first window focus, so the automatic countdown starts once
     * and not on every later refocus.
     */
    private boolean autoSendPending = true;
    private Params params;
    private TextView submitView;
    private EditText vCodeEditText;
    private TextView sendSmsButton;
    private CountDownTimer countDownTimer;

    public static void start(BaseActivity2 activity, Params params) {
        activity.startActivity(new Intent(activity, QuickPaySendVCodeActivity.class).putExtra("key_params", params));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_send_vcode);
        initView();
    }

    private void initView() {
        // Later code reads params fields without null checks, so the caller must always supply
        // this extra, as start does.
        params = (Params) getIntent().getSerializableExtra("key_params");

        vCodeEditText = (EditText) findViewById(WalletResources.id.et_validate);
        submitView = (TextView) findViewById(WalletResources.id.tv_submit);
        submitView.setOnClickListener(this);
        vCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Submit is enabled only while the field holds text; clearing it before a resend
            // disables submit until a new code is typed.
            @Override public void afterTextChanged(Editable editable) {
                if (vCodeEditText.getText() != null && !vCodeEditText.getText().toString().equals("")) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        });
        TextView tv_tip = (TextView) findViewById(WalletResources.id.tv_tip);
        tv_tip.setText("本次操作需要短信验证，验证码已发送至手机：" + maskMobile(params.mMobile) + "，请按提示操作");

        sendSmsButton = (TextView) findViewById(WalletResources.id.tv_send_sms);
        sendSmsButton.setOnClickListener(this);

        // Hides the divider and the voice button's parent layout, so only the SMS path is visible,
        // although the voice button still has a click listener.
        findViewById(WalletResources.id.divider).setVisibility(View.GONE);
        TextView sendVoiceButton = (TextView) findViewById(WalletResources.id.tv_send_voice);
        sendVoiceButton.setOnClickListener(this);
        ViewGroup voiceLayout = (ViewGroup) sendVoiceButton.getParent();
        voiceLayout.setVisibility(View.GONE);

        countDownTimer = new CountDownTimer(sendSmsButton);

        findViewById(WalletResources.id.tv_cancel).setOnClickListener(this);
    }


    @Override public void onClick(View view) {
        // Repeated fast taps on the same view are dropped before any id dispatch.
        if (ClickUtils.isFastDoubleClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == WalletResources.id.tv_cancel) {
            ClickUtils.finishWithAnim(this, WalletResources.anim.slide_right_out);
            return;
        }
        if (id == WalletResources.id.tv_send_sms) {
            // Clearing the field fires the TextWatcher, which disables submit until the new code
            // is entered.
            vCodeEditText.setText("");
            requestVCode();
        } else if (id == WalletResources.id.tv_submit) {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            // Sends the typed code with the card details and mBindNo, which a successful
            // checkBankInfo may have replaced; the new-bind flag goes as 1 or 0, and an empty card
            // id is sent as null.
            ApiClient.getApi().checkCaptcha(
                    params.mBankCardNo,
                    params.mUserRealName,
                    params.mMobile,
                    params.mUserIdCardNo,
                    params.mChannelCode,
                    vCodeEditText.getText().toString(),
                    params.mBindNo,
                    params.mIsNewBind ? 1 : 0,
                    TextUtils.isEmpty(params.mBankCardId) ? null : params.mBankCardId
            ).enqueue(new retrofit2.Callback<StdResponse<CaptchaCheckDTO>>() {
                // The result is taken from the HTTP status and body presence alone; the body's
                // contents are not read.
                @Override public void onResponse(final Call<StdResponse<CaptchaCheckDTO>> call, Response<StdResponse<CaptchaCheckDTO>> response) {
                    // Only a successful HTTP response with a body counts as success.
                    if (!response.isSuccessful() || response.body() == null) {
                        loadingDialog.dismiss();
                        ToastUtils.show("验证失败");
                        return;
                    }
                    ToastUtils.show("绑定成功");
                    loadingDialog.dismiss();
                    ActivityNavigator.getInstance()
                            .setTarget(PayOrRechargeActivity.class)
                            .saveAndFinish(QuickPaySendVCodeActivity.this);
                }

                @Override public void onFailure(Call<StdResponse<CaptchaCheckDTO>> call, Throwable t) {
                    loadingDialog.dismiss();
                    ErrorHandler.showError(t, "验证失败");
                }
            });
        }
    }

    private void requestVCode() {
        // The button is greyed and the countdown starts before the request returns; both failure
        // paths below undo this by removing the runnable and calling reset.
        sendSmsButton.setBackgroundResource(WalletResources.drawable.bg_btn_dark_grey_5c);
        handler.post(countDownTimer);
        ApiClient.getApi().checkBankInfo(
                params.mBankCardNo,
                params.mUserRealName,
                params.mMobile,
                params.mUserIdCardNo,
                params.mChannelCode
        ).enqueue(new retrofit2.Callback<StdResponse<BankInfoCheckDTO>>() {
            @Override public void onResponse(Call<StdResponse<BankInfoCheckDTO>> call, Response<StdResponse<BankInfoCheckDTO>> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    ToastUtils.show("验证码发送失败");
                    handler.removeCallbacks(countDownTimer);
                    countDownTimer.reset();
                    return;
                }
                // Overwrites the bindNo passed in by the caller, so the next checkCaptcha uses the
                // value from this response.
                params.mBindNo = response.body().getData().bindNo;
            }

            @Override public void onFailure(Call<StdResponse<BankInfoCheckDTO>> call, Throwable t) {
                ErrorHandler.showError(t, "");
                handler.removeCallbacks(countDownTimer);
                countDownTimer.reset();
            }
        });

    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain greys the button and starts the countdown; no request is made
        // here.
        if (hasFocus && autoSendPending) {
            autoSendPending = false;
            sendSmsButton.setBackgroundResource(WalletResources.drawable.bg_btn_dark_grey_5c);
            handler.post(countDownTimer);
        }
    }

    private String maskMobile(String mobile) {
        // For example, "12345678901" (11 characters) becomes "123****8901"; a null or empty
        // string, or one of 7 characters or fewer, is returned unchanged.
        if (mobile != null && !mobile.equals("") && mobile.length() > 7) {
            int length = mobile.length();
            mobile = mobile.subSequence(0, 3) + "****" + mobile.subSequence(length - 4, length);
        }
        return mobile;
    }


    @Override public void onPause() {
        super.onPause();
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the soft keyboard from whichever view has focus when the screen is paused.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Picks up a countdown that was halted in onStop.
        if (countDownTimer != null && countDownTimer.time < countDownTimer.initialTime) {
            handler.postDelayed(countDownTimer, 1000);
        }
    }

    @Override public void onStop() {
        super.onStop();
        // Removes all pending callbacks, including the countdown's own repost, so the timer stops
        // when the screen is hidden; onStart picks it up again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Counts down on the shared handler, holding the button only through a WeakReference so that
     * the queued runnable does not keep a strong reference to it.
     */
    private class CountDownTimer implements Runnable {
        private int time = 60;
        private final int initialTime = time;
        private boolean hasSent = false;
        private WeakReference<TextView> buttonRef;

        CountDownTimer(TextView button) {
            buttonRef = new WeakReference<>(button);
        }

        /**
         * Each run decrements time and reposts itself after 1000 ms. For example, the first run
         * turns 60 into 59, shows "59s", and because 59 equals initialTime - 1 it locks the button
         * and sets hasSent. The run after the one that shows "0s" sees 0 and resets.
         */
        @Override public void run() {
            if (time <= 0) {
                reset();
                return;
            }
            time--;
            TextView button = buttonRef.get();
            // If the button has been collected, the runnable does not repost, so the countdown
            // simply stops.
            if (button != null) {
                button.setText(time + "s");
                handler.postDelayed(this, 1000);

                if (time == initialTime - 1) {
                    button.setClickable(false);
                    hasSent = true;
                }
            }
        }

        /**
         * Restores the starting count and makes the button clickable again; hasSent picks the
         * resend label over the first-send label once any countdown has shown its first tick.
         */
        private void reset() {
            time = initialTime;
            TextView button = buttonRef.get();
            if (button != null) {
                button.setClickable(true);
                if (hasSent) {
                    button.setText("重发短信验证码");
                } else {
                    button.setText("发送短信验证码");
                }
                button.setBackgroundResource(WalletResources.drawable.bg_brandcolor_5c);
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is tied to that thread's looper. A message
     * with what 1 removes the countdown runnable; any other message is left unhandled.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case 1:
                    handled = true;
                    handler.removeCallbacks(countDownTimer);
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    });

    /**
     * Serializable so it can travel as an Intent extra. Its package-private fields are read
     * directly by this activity, and mBindNo is overwritten after a successful checkBankInfo.
     */
    public static final class Params implements Serializable {
        String mBankCardNo, mChannelCode, mBindNo, mBankCardId;
        String mMobile = "";
        String mUserRealName, mUserIdCardNo;
        boolean mIsNewBind;// 当前银行卡是否是新卡

        Params(String bankCardNo, String channelCode, String bindNo, String mobile, String mUserRealName, String mUserIdCardNo, boolean isNewBind, String bankCardId) {
            mBankCardNo = bankCardNo;
            mChannelCode = channelCode;
            mBindNo = bindNo;
            this.mMobile = mobile;
            this.mUserRealName = mUserRealName;
            this.mUserIdCardNo = mUserIdCardNo;
            this.mIsNewBind = isNewBind;
            this.mBankCardId = bankCardId;
        }
    }

}
