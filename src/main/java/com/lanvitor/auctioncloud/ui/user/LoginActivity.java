/*
 * Signs a user in with phone number and password, then loads the user's profile, opens the main
 * screen and closes itself. A tap on the submit button, the keyboard's Go action and a successful
 * return from the password-reset screen all lead into onLogin. onLogin checks the inputs and
 * starts the login request, whose success callback chains to loadUserInfo, and the same loading
 * dialog covers both requests. Text watchers show each clear icon only while its field has text,
 * and the AccountApi instance shared by both requests is unsubscribed in onDestroy.
 */
package com.lanvitor.auctioncloud.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.LoadingDialog;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.data.config.IntentActions;
import com.lanvitor.auctioncloud.data.vo.LoginInfoVO;
import com.lanvitor.auctioncloud.data.vo.UserInfoVO;
import com.lanvitor.auctioncloud.ui.BaseCloudActivity;
import com.lanvitor.auctioncloud.ui.WelcomeActivity;
import com.lanvitor.auctioncloud.util.KeyboardUtils;
import com.lanvitor.cloud.yuntongpai.R;
import com.lanvitor.sysmsglib.SysMsgManager;

public class LoginActivity extends BaseCloudActivity {

    @BindView(R.id.et_phone)
    EditText mPhone;

    @BindView(R.id.et_password)
    EditText mPassword;

    @BindView(R.id.iv_clear_phone)
    ImageView mClearPhone;

    @BindView(R.id.iv_clear_password)
    ImageView mClearPwd;

    private LoadingDialog loadingDialog;

    private AccountApi userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fills the @BindView fields; it must follow setContentView and precede the listener setup
        // below, which dereferences mPassword and mPhone.
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this);
        userModel = new AccountApi();

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO) {
                    onLogin();
                }
                // Returning false leaves the action unconsumed, so the editor's default Go
                // handling still runs after onLogin.
                return false;
            }
        });

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    mClearPwd.setVisibility(View.GONE);
                } else {
                    mClearPwd.setVisibility(View.VISIBLE);
                }
            }
        });

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    mClearPhone.setVisibility(View.GONE);
                } else {
                    mClearPhone.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.tv_submit) void onLogin() {
        KeyboardUtils.hideKeyboard(LoginActivity.this);
        // Both inputs are trimmed, so a phone of only spaces counts as empty and gets the phone
        // prompt; the trimmed password is what is sent.
        final String phone = mPhone.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();

        // Only one prompt is shown per tap: an empty phone is reported before the password is even
        // checked.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.input_phone_number);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.input_password);
        } else {
            // The dialog stays up across both requests and is dismissed by loadUserInfo's
            // onTerminate or by a login error.
            loadingDialog.show();
            loadingDialog.setMessage(getString(R.string.login_loading));
            userModel.login(phone, password, new SimpleCallback<LoginInfoVO>(LoginActivity.this) {
                @Override
                public void onNext(LoginInfoVO loginInfoVO) {
                    onLoginSuccess(loginInfoVO);
                }

                public void onLoginSuccess(LoginInfoVO loginInfoVO) {
                    // The profile request is started before push registration and runs whether or
                    // not registration happens.
                    loadUserInfo();
                    String userCode = "null";
                    String jPushId = JPushInterface.getRegistrationID(LoginActivity.this);
                    // Registration with the system-message service is skipped while the push SDK
                    // has no registration ID, that is when getRegistrationID returns null or an
                    // empty string.
                    if (!TextUtils.isEmpty(jPushId)) {
                        SysMsgManager.registerDevice(jPushId, userCode);
                    }
                }

                @Override
                public void onError(String message, @Nullable Throwable throwable) {
                    ToastUtils.show(message);
                    loadingDialog.dismiss();
                }
            });
        }


    }


    private void loadUserInfo() {
        userModel.fetchUserInfo(new SimpleCallback<UserInfoVO>(this) {
            @Override
            public void onNext(UserInfoVO userInfoVO) {
                onUserInfoLoaded(userInfoVO);
            }

            public void onUserInfoLoaded(UserInfoVO userInfoVO) {
                // The screen moves on only after the profile arrives; finishing removes the login
                // screen from the back stack.
                WelcomeActivity.startMainActivity(LoginActivity.this);
                LoginActivity.this.finish();
            }

            @Override
            public void onError(String message, @Nullable Throwable throwable) {
                super.onError(message, throwable);
                ToastUtils.show(message);
            }

            @Override
            public void onTerminate() {
                loadingDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.tv_reg) void onReg() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    @OnClick(R.id.tv_forgot) void onForgot() {
        // Request code 9 is the value onActivityResult matches to pre-fill the form from the reset
        // screen.
        startActivityForResult(new Intent(IntentActions.resetPasswordAction), 9);
    }

    @OnClick(R.id.iv_clear_phone) void clearPhone() {
        mPhone.setText(null);
    }

    @OnClick(R.id.iv_clear_password) void clearPassword() {
        mPassword.setText(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userModel.unsubscribeAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result for request code 9 that carries data. The returned phone and
        // password fill the fields and login runs at once through the same checks. If, say, the
        // returned password is missing, the field is left empty and the user sees the password
        // prompt instead of a request.
        if (resultCode == RESULT_OK && requestCode == 9 && data != null) {
            final String phone = data.getStringExtra("phone");
            final String password = data.getStringExtra("password");
            mPassword.setText(password);
            mPhone.setText(phone);
            onLogin();
        }
    }
}
