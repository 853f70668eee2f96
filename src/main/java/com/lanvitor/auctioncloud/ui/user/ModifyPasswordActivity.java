/*
 * Lets a signed-in user change the password by entering the old one and the new one twice. A
 * single watcher on all three fields enables the submit button only while none of them is empty,
 * and each field is paired with a clear icon through UiHelper. Submitting first checks locally
 * that the new password and its confirmation match, then sends the old and new passwords through
 * AccountApi. On success the screen shows a message and closes, and the loading dialog is
 * dismissed in onTerminate; a forgot-password link starts the reset screen.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.LoadingDialog;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.data.config.IntentActions;
import com.lanvitor.auctioncloud.ui.BaseCloudActivity;
import com.lanvitor.auctioncloud.util.UiHelper;
import com.lanvitor.cloud.yuntongpai.R;

/**
 * 修改密码界面
 */

public class ModifyPasswordActivity extends BaseCloudActivity {

    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.et_old_password)
    EditText etOldPassword;
    @BindView(R.id.iv_clear_old_password)
    ImageView ivClearOldPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.iv_clear_new_password)
    ImageView ivClearNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;
    @BindView(R.id.iv_clear_confirm_password)
    ImageView ivClearConfirmPassword;

    private LoadingDialog loadingDialog;
    /**
     * Created along with the activity instance rather than in onCreate, and unsubscribed in
     * onDestroy.
     */
    private AccountApi userModel = new AccountApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);

        UiHelper.connectEditTextAndClearButton(etOldPassword, ivClearOldPassword);
        UiHelper.connectEditTextAndClearButton(etNewPassword, ivClearNewPassword);
        UiHelper.connectEditTextAndClearButton(etConfirmPassword, ivClearConfirmPassword);

        // The same watcher is shared, so a change in any one field re-evaluates all three
        // together.
        etOldPassword.addTextChangedListener(inputWatcher);
        etNewPassword.addTextChangedListener(inputWatcher);
        etConfirmPassword.addTextChangedListener(inputWatcher);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text is not trimmed here, so a field holding only spaces counts as filled; until the
            // first edit the button keeps whatever enabled state the layout gives it.
            if (TextUtils.isEmpty(etOldPassword.getText().toString()) ||
                    TextUtils.isEmpty(etNewPassword.getText().toString()) ||
                    TextUtils.isEmpty(etConfirmPassword.getText().toString())) {
                tvSubmit.setEnabled(false);
            } else {
                tvSubmit.setEnabled(true);
            }
        }
    };

    @OnClick({R.id.tv_submit, R.id.tv_forget_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                startActivityForResult(new Intent(IntentActions.resetPasswordAction), 9);
                break;
            case R.id.tv_submit:
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    private void submitNewPassword() {
        String oldPwd = etOldPassword.getText().toString();
        String newPwd = etNewPassword.getText().toString();
        String confirmPwd = etConfirmPassword.getText().toString();

        // Compared exactly as typed: "abc" and "abc " differ and stop the request with a toast
        // before the dialog is shown. The old password is not checked here, only sent.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.show(R.string.password_different);
            return;
        }

        loadingDialog.show();
        // The call yields no value, so the callback's type is Void and success is signalled by
        // onNext alone.
        userModel.changePassword(oldPwd, newPwd, new SimpleCallback<Void>(this) {
            @Override
            public void onNext(Void aVoid) {
                onPasswordChanged(aVoid);
            }

            public void onPasswordChanged(Void aVoid) {
                ToastUtils.show(R.string.modify_success);
                ModifyPasswordActivity.this.finish();
            }

            @Override
            public void onError(String message, @Nullable Throwable throwable) {
                super.onError(message, throwable);
                ToastUtils.show(message);
            }

            @Override
            public void onTerminate() {
                // Dismisses the dialog after success or error; onError shows only the message.
                super.onTerminate();
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions of the AccountApi calls made from this screen once the
        // activity is gone.
        userModel.unsubscribeAll();
    }
}
