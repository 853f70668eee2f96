/*
 * Collects a verification code sent to the user's phone and uses it either to reset the payment
 * password or to bind a bank card. The first SMS goes out the first time the window gains focus,
 * and the user can then ask for another SMS or for a voice call. Each request starts a
 * sixty-second countdown: a Runnable that reposts itself once per second on its own main-thread
 * Handler and locks its button until it ends or the request fails. Submitting stops both
 * countdowns, and the entrance and forgetPwdType values read from preferences pick the action.
 * onStop drops pending ticks, and onRestart resumes any countdown left part way.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.PreferenceUtils;

import java.lang.ref.WeakReference;

public class SendVCodeActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Log tag used by the success logs of both send requests.
     */
    private final String TAG = "verifytelephone";

    private EditText etValidate; // 验证码
    private String telephone = ""; // 手机号
    private TextView tvSubmit, tvTip, tvSendSms, tvSendVoice, tvRemainingTime;

    private boolean firstFocus = true; // 用于控制在第一次弹出界面时发送短信

    /**
     * Each countdown is posted on and removed from its matching handler only, so cancelling a
     * countdown means removing it from smsHandler or voiceHandler respectively.
     */
    private SmsCountdown smsCountdown;
    private VoiceCountdown voiceCountdown;
    String entrance;
    SupportBank supportBank; // 添加新卡所需要的参数
    private String forgetPwdType; // 重置支付密码(1.点击可用卡、2.添加新卡)

    // 发送短信
    private final Handler smsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            // A message whose what is 1 cancels any pending SMS countdown tick; for other values
            // false is returned, so the Handler falls back to its own handleMessage.
            switch (msg.what) {
                case 1:
                    smsHandler.removeCallbacks(smsCountdown);
                    result = true;
                    break;
            }
            return result;
        }
    });

    // 发送语音
    private final Handler voiceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            // Same pattern as the SMS handler, keyed on what equal to 2 and cancelling the voice
            // countdown.
            switch (msg.what) {
                case 2:
                    voiceHandler.removeCallbacks(voiceCountdown);
                    result = true;
                    break;
            }
            return result;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentInfo.getInstance().putIntoFlow(this);
        setContentView(WalletResources.Layout.walletsdk_activity_send_vcode);
        initView();
    }

    private void initView() {
        // entrance and forgetPwdType decide which branch the submit button takes; supportBank
        // comes from the intent and gets the phone and code filled in when a card is bound.
        entrance = (String) PreferenceUtils.getParam(this, "KEY_WALLET_ENTRANCE_AND_PAY", "");
        supportBank = (SupportBank) getIntent().getSerializableExtra("SUPPORT_SELECT_BANK_CARD");
        telephone = getIntent().getStringExtra("KEY_TELEPHONE_NUMBER");
        forgetPwdType = (String) PreferenceUtils.getCacheParam(this, "KEY_FORGET_PWD", "");

        etValidate = (EditText) findViewById(WalletResources.Id.et_validate);
        tvSubmit = (TextView) findViewById(WalletResources.Id.tv_submit);
        tvSubmit.setOnClickListener(this);
        etValidate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submit, including spaces only, although the value
                // sent on submit is trimmed.
                if (etValidate.getText() != null && !etValidate.getText().toString().equals("")) {
                    tvSubmit.setEnabled(true);
                } else {
                    tvSubmit.setEnabled(false);
                }
            }
        });

        // 设置提示语
        tvTip = (TextView) findViewById(WalletResources.Id.tv_tip);
        // The phone is shown masked, for example 12345678901 becomes 123****8901.
        tvTip.setText("本次操作需要短信验证，验证码已发送至手机：" + maskPhone(telephone) + "，请按提示操作");

        // 点击获取短信验证码的点击事件
        tvSendSms = (TextView) findViewById(WalletResources.Id.tv_send_sms);
        tvSendSms.setOnClickListener(this);

        // 获取语音验证码按钮点击事件
        tvSendVoice = (TextView) findViewById(WalletResources.Id.tv_send_voice);
        tvSendVoice.setOnClickListener(this);

        // 获取语音验证码的提示语
        tvRemainingTime = (TextView) findViewById(WalletResources.Id.tv_remaining_time);

        // Both countdowns must exist before the window first gains focus, because
        // onWindowFocusChanged calls sendSmsCode, which posts smsCountdown.
        smsCountdown = new SmsCountdown(tvSendSms); // 获取短信计时器
        voiceCountdown = new VoiceCountdown(tvRemainingTime, tvSendVoice); // 获取语音验证码计时器

        findViewById(WalletResources.Id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps repeated within ClickUtils' double-click window are ignored, so one tap can't send
        // two requests.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        final int id = v.getId();
        if (id == WalletResources.Id.tv_cancel) {
            ClickUtils.finishWithAnim(this, WalletResources.Anim.slide_right_out);
        } else if (id == WalletResources.Id.tv_send_sms) {
            // Clearing the field also disables submit through the text watcher, so an old code
            // isn't submitted against a new request.
            etValidate.setText("");
            sendSmsCode();
        } else if (id == WalletResources.Id.tv_send_voice) {
            // The tip and button color change right away; the countdown's first tick then locks
            // the button and starts showing the seconds left.
            tvRemainingTime.setText("语音验证码将通过电话告知，请注意接听");
            tvSendVoice.setTextColor(Color.parseColor("#FF999999"));

            voiceHandler.post(voiceCountdown);

            // On failure the countdown is cancelled and reset so the button can be tapped again;
            // on success the countdown simply runs out its sixty seconds.
            WalletClient.getInstance().sendVoiceCode(telephone, new AbstractRestClient.ResponseCallback() {
                @Override
                public void onFailure(ApiResponse response, Throwable throwable) {
                    ErrorHandler.showApiError(response, throwable, "发送验证码失败");
                    voiceHandler.removeCallbacks(voiceCountdown);
                    voiceCountdown.reset();
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    Log.e(TAG, "voice success");
                }
            });
        } else if (id == WalletResources.Id.tv_submit) {
            // Both countdowns are stopped and reset first, so their buttons are usable again
            // whatever the submit leads to.
            smsHandler.removeCallbacks(smsCountdown);
            smsCountdown.reset();
            voiceHandler.removeCallbacks(voiceCountdown);
            voiceCountdown.reset();
            // The password-reset entrance branches further on forgetPwdType; any other entrance
            // binds the card.
            if ("FORGET_PAY_PASSWORD".equals(entrance)) { // 忘记支付密码
                if ("FORGET_PWD_CLICK_CARD".equals(forgetPwdType)) { // 点击可用卡
                    // The trimmed code is verified on the server; only on success does the
                    // modify-password dialog open, and the screen finishes once that dialog
                    // reports completion.
                    WalletClient.getInstance().verifyResetPwdCode(etValidate.getText().toString().trim(), new AbstractRestClient.ResponseCallback() {
                        @Override
                        public void onFailure(ApiResponse response, Throwable throwable) {
                            ErrorHandler.showApiErrorRes(response, throwable, WalletResources.StringResources.submit_failed);
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            PayPasswordDialogs.showModifyPayPasswordDialog(findViewById(WalletResources.Id.root), new PayPasswordDialogs.PasswordCallback() {
                                @Override
                                public void onComplete() {
                                    finish();
                                }
                            });
                        }
                    });
                } else if ("FORGET_PWD_ADD_CARD".equals(forgetPwdType)) { // 添加新卡
                    // In the add-card reset flow the card details from the intent get the phone
                    // and trimmed code before binding; any other forgetPwdType value does nothing
                    // beyond stopping the countdowns.
                    supportBank.setPhoneNum(telephone);
                    supportBank.setvCode(etValidate.getText().toString().trim());
                    PayUtils.bindBankCard(this, findViewById(WalletResources.Id.root), supportBank, entrance);
                }
            } else{ // 其他地方
                supportBank.setPhoneNum(telephone);
                supportBank.setvCode(etValidate.getText().toString().trim());
                PayUtils.bindBankCard(this, findViewById(WalletResources.Id.root), supportBank, entrance);
            }
        } else if (id == WalletResources.Id.tv_cancel) {
            finish();
        }
    }

    /**
     * Shared by the automatic first send and the resend button: the background changes, the
     * countdown starts at once, and a failed request cancels and resets it, which restores the
     * background.
     */
    private void sendSmsCode() {
        tvSendSms.setBackgroundResource(WalletResources.Drawable.bg_btn_dark_grey_5c);
        smsHandler.post(smsCountdown);

        WalletClient.getInstance().sendSmsCode(telephone, new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable throwable) {
                ErrorHandler.showApiError(response, throwable, "发送验证码失败");
                smsHandler.removeCallbacks(smsCountdown);
                smsCountdown.reset();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                Log.e(TAG, "message success");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // firstFocus makes this run once per activity instance, so regaining focus after a dialog
        // or another screen doesn't resend the SMS.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            sendSmsCode();
        }
    }

    /**
     * Values longer than 7 characters keep their first 3 and last 4 characters with four asterisks
     * between; null, empty or shorter values come back unchanged.
     */
    private String maskPhone(String telephone) {
        if (telephone != null && !telephone.equals("")) {
            if (telephone.length() > 7) {
                int len = telephone.length();
                telephone = "" + telephone.subSequence(0, 3) + "****" + telephone.subSequence(len - 4, len);
            }
        }
        return telephone;
    }

    /**
     * 短信验证码倒计时
     */
    private class SmsCountdown implements Runnable {

        /**
         * time holds the seconds left; initialTime keeps the starting 60 so reset and onRestart
         * can tell whether a countdown is under way.
         */
        private int time = 60; // 倒计时60秒

        private int initialTime = time;
        /**
         * The runnable holds the button only weakly, so a queued tick does not by itself keep the
         * view alive.
         */
        private WeakReference<TextView> viewRef;
        /**
         * Set on the first tick so that reset afterwards shows the resend label instead of the
         * first-send label.
         */
        private boolean sentOnce = false;

        public SmsCountdown(TextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // Each run decrements first, so starting from 60 the button shows 59s at once and 0s
            // about 59 seconds later; the next run finds time at 0 and resets. The tick where time
            // equals initialTime minus 1 is the first one, and it locks the button. If the button
            // was collected, nothing is reposted and the countdown stops with time below
            // initialTime.
            if (time > 0) {
                --time;
                TextView view = viewRef.get();
                if (view != null) {
                    view.setText(time + "s");
                    smsHandler.postDelayed(this, 1000);
                    if (time == initialTime - 1) {
                        view.setClickable(false);
                        sentOnce = true;
                    }
                }
            } else {
                reset();
            }
        }

        /**
         * Putting time back to initialTime makes the next post start a full countdown and tells
         * onRestart that nothing is running; the label depends on whether a code was sent before.
         */
        private void reset() {
            time = initialTime;
            TextView view = viewRef.get();
            view.setClickable(true);
            if (view != null) {
                if (sentOnce) {
                    view.setText("重发短信验证码");
                } else {
                    view.setText("发送短信验证码");
                }
                view.setBackgroundResource(WalletResources.Drawable.bg_brandcolor_5c);
            }
        }
    }

    /**
     * 语音验证码倒计时
     */
    private class VoiceCountdown implements Runnable {
        /**
         * Works like SmsCountdown but drives two views: the button shows the seconds left and the
         * tip keeps the call notice while the countdown runs.
         */
        private int time = 60; // 倒计时60秒
        private int initialTime = time;

        private WeakReference<TextView> tipRef;
        private WeakReference<TextView> buttonRef;
        private boolean sentOnce = false;

        public VoiceCountdown(TextView tip, TextView button) {
            tipRef = new WeakReference<>(tip);
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void run() {
            // Ticks count from 59 down to 0 as in SmsCountdown, and the first also locks the
            // button and sets its counting color. The tip is written every tick, even when the
            // button was collected and no further tick is queued.
            if (time > 0) {
                --time;
                TextView view = buttonRef.get();
                if (view != null) {
                    view.setText("(" + time + "秒)");
                    voiceHandler.postDelayed(this, 1000);
                    if (time == initialTime - 1) {
                        view.setClickable(false);
                        view.setTextColor(Color.parseColor("#ff999999"));
                        sentOnce = true;
                    }
                }

                TextView tip = tipRef.get();
                if (tip != null) {
                    tip.setText("语音验证码将通过电话告知，请注意接听");
                }
            } else {
                reset();
            }
        }

        /**
         * Restores a clickable button with a first-time or retry label and its idle color, and
         * puts back the tip that invites another voice request.
         */
        private void reset() {
            time = initialTime;
            TextView view = buttonRef.get();
            if (view != null) {
                view.setClickable(true);
                if (sentOnce) {
                    view.setText("重新获取");
                } else {
                    view.setText("获取语音验证码");
                }
                view.setTextColor(Color.parseColor("#FF4A90E2"));
            }
            TextView tip = tipRef.get();
            if (tip != null) {
                tip.setText("若长时间没有收到语音验证码，点击");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard of whichever view has focus so it does not stay open over the
        // next screen.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Continues any countdown that was left unfinished when the screen stopped.
        if (smsCountdown.time < smsCountdown.initialTime) {
            // Removing before posting keeps a single chain of ticks; with one still queued,
            // posting again would tick twice per second. The countdown resumes from the seconds it
            // had left, not counting the time the screen was stopped.
            smsHandler.removeCallbacks(smsCountdown);
            smsHandler.post(smsCountdown);
        }
        if (voiceCountdown.time < voiceCountdown.initialTime) {
            voiceHandler.removeCallbacks(voiceCountdown);
            voiceHandler.post(voiceCountdown);
        }
    }

    // 关闭界面的时候清除Callbacks
    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every queued tick and message from both handlers, while the
        // countdowns keep their time values for onRestart.
        smsHandler.removeCallbacksAndMessages(null);
        voiceHandler.removeCallbacksAndMessages(null);
    }
}
