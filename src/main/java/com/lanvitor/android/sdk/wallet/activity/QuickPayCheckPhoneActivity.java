/*
 * Asks for the phone number reserved with a bank card, checks it with the server and moves on to
 * the verification code step. start packs bank name, card id, the card number without spaces,
 * channel code and a new-bind flag into the intent; onCreate closes the screen when name, number
 * or channel is empty, otherwise it builds the views and fetches auditInfo, closing on failure or
 * missing data. The submit button is enabled only with card type text present, a phone of at least
 * 11 characters and the agreement box ticked. Submit sends card number, real name, phone, ID
 * number and channel to checkBankInfo, then passes the returned bindNo with the rest to
 * QuickPaySendVCodeActivity.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.BottomDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.BankInfoCheckDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 预留手机号
 */
public class QuickPayCheckPhoneActivity extends BaseActivity2 implements View.OnClickListener {
    private EditText cardTypeEdit, phoneEdit;
    private TextView submitView;
    private CheckBox agreeCheckBox;
    /**
     * Cancelable dialog created in initView and reused for each submit; the audit load in onCreate
     * uses a separate local dialog.
     */
    private LoadingDialog loadingDialog;


    private ImageView phoneInfoIcon, clearIcon;


    /**
     * Read from the intent, false when absent, and only forwarded to the next screen.
     */
    private boolean isNewBind;

    /**
     * mBankCardId may be empty, as QuickPayAddBankCardActivity passes ""; it is forwarded as is.
     */
    private String mBankName, mBankCardId, mBankCardNo, mChannelCode;
    private AuditInfo auditInfo;

    /**
     * bankNo must be non-null because replace is called on it; its spaces are stripped so every
     * later screen gets the number without them.
     */
    public static void start(Activity activity,
                             String bankName,
                             String bankId,
                             String bankNo,
                             String channelCode,
                             boolean isNewBind) {

        activity.startActivity(new Intent(activity, QuickPayCheckPhoneActivity.class)
                .putExtra("key_bank_name", bankName)
                .putExtra("key_bank_card_id", bankId)
                .putExtra("key_bank_card_no", bankNo.replace(" ", ""))
                .putExtra("key_channel_code", channelCode)
                .putExtra("key_is_new_bind", isNewBind));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_reserved_phone);

        Intent param = getIntent();
        mBankName = param.getStringExtra("key_bank_name");
        mBankCardId = param.getStringExtra("key_bank_card_id");
        mBankCardNo = param.getStringExtra("key_bank_card_no");
        mChannelCode = param.getStringExtra("key_channel_code");
        isNewBind = param.getBooleanExtra("key_is_new_bind", false);

        // Bank card id and isNewBind are not checked; an empty bank name, card number or channel
        // code closes the screen before any view is built.
        if (TextUtils.isEmpty(mBankName) || TextUtils.isEmpty(mBankCardNo) || TextUtils.isEmpty(mChannelCode)) {
            finish();
        } else {
            initView();

            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            // auditInfo stays null until this returns. The submit button can be enabled before
            // that, and onClick then ignores submit until auditInfo is set.
            ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
                @Override
                public void onResponse(Call<StdResponse<AuditInfo>> call,
                                       Response<StdResponse<AuditInfo>> response) {
                    loadingDialog.dismiss();
                    // 获取信息
                    StdResponse<AuditInfo> body = response.body();
                    // A missing body or data closes the screen without a message, while a network
                    // failure shows an error first and then closes.
                    auditInfo = body != null ? body.getData() : null;
                    if (auditInfo == null) {
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                    loadingDialog.dismiss();
                    ErrorHandler.showError(t, "");
                    finish();
                }
            });
        }
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        // Cancelable so the user can dismiss it while checkBankInfo is pending.
        loadingDialog.setCancelable(true);

        ((TextView) findViewById(WalletResources.Id.carDetail_titleBar_Text)).setText("验证手机号");

        cardTypeEdit = (EditText) findViewById(WalletResources.Id.et_card_type);
        phoneEdit = (EditText) findViewById(WalletResources.Id.et_phone);
        submitView = (TextView) findViewById(WalletResources.Id.tv_submit);
        agreeCheckBox = (CheckBox) findViewById(WalletResources.Id.cb_agree);

        phoneInfoIcon = (ImageView) findViewById(WalletResources.Id.iv_phone_info);
        clearIcon = (ImageView) findViewById(WalletResources.Id.iv_clear);

        clearIcon.setOnClickListener(this);
        phoneInfoIcon.setOnClickListener(this);
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);
        submitView.setOnClickListener(this);
        findViewById(WalletResources.Id.tv_agreement).setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);

        // Registered before showCardTypeText fills cardTypeEdit, so that setText already runs
        // updateSubmitState; with the phone still empty it leaves the button disabled.
        watchTexts(new EditText[]{cardTypeEdit, phoneEdit});

        showCardTypeText();

        // A separate watcher on the phone field swaps the clear icon and the info icon.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    /**
     * Any text shows the clear icon and hides the info icon, and an empty field does the reverse,
     * so exactly one of the two is visible.
     */
    private void updateClearIcon() {
        if (phoneEdit.getText().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
            phoneInfoIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.GONE);
            phoneInfoIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showCardTypeText() {
        // Takes the last four characters only when the number is longer than four; for example
        // "1234567890123456" shows "3456", while a four-digit number shows empty parentheses.
        String endCardNoStr = mBankCardNo.length() > 4 ?
                mBankCardNo.substring(mBankCardNo.length() - 4) : "";
        cardTypeEdit.setText(mBankName + " 借记卡 (" + endCardNoStr + ")");
    }

    @Override
    public void onClick(View v) {
        // Every click, including the checkbox and the clear icon, is dropped when ClickUtils
        // reports a fast double click.
        if (!ClickUtils.isFastDoubleClick(v)) {
            int viewId = v.getId();
            if (viewId == WalletResources.Id.iv_cancel) {
                ClickUtils.finishWithAnim(this, WalletResources.AnimResources.slide_right_out);
            } else if (viewId == WalletResources.Id.tv_submit) {
                // Ignored without feedback until the audit request has set auditInfo.
                if (auditInfo == null) {
                    return;
                }
                loadingDialog.show();

                // Trimmed before sending, while updateSubmitState measures the untrimmed text.
                final String phone = phoneEdit.getText().toString().trim();
                // Name and ID number come from auditInfo rather than user input; card number and
                // channel come from the intent.
                ApiClient.getApi().checkBankInfo(mBankCardNo, auditInfo.getRealName(),
                        phone, auditInfo.getIdNumber(), mChannelCode).
                        enqueue(new Callback<StdResponse<BankInfoCheckDTO>>() {
                            @Override
                            public void onResponse(Call<StdResponse<BankInfoCheckDTO>> call, Response<StdResponse<BankInfoCheckDTO>> response) {
                                loadingDialog.dismiss();
                                // A response without a body or data shows an error instead.
                                StdResponse<BankInfoCheckDTO> body = response.body();
                                if (body == null || body.getData() == null) {
                                    showErrorDialog(QuickPayCheckPhoneActivity.this, "银行卡信息验证失败");
                                    return;
                                }
                                // bindNo from the check is the only new value passed on; the other
                                // params are values already held here plus auditInfo's name and ID
                                // number.
                                String bindNo = body.getData().bindNo;

                                QuickPaySendVCodeActivity.start(QuickPayCheckPhoneActivity.this,
                                        new QuickPaySendVCodeActivity.Params(
                                                mBankCardNo,
                                                mChannelCode,
                                                bindNo,
                                                phone,
                                                auditInfo.getRealName(),
                                                auditInfo.getIdNumber(), isNewBind, mBankCardId));
                            }

                            @Override
                            public void onFailure(Call<StdResponse<BankInfoCheckDTO>> call, Throwable t) {
                                loadingDialog.dismiss();
                                // A network failure shows ErrorHandler's description in the same
                                // kind of dialog used for an empty response, and the screen stays
                                // open for another try.
                                showErrorDialog(QuickPayCheckPhoneActivity.this, ErrorHandler.describeError(t, ""));
                            }
                        });
            } else if (viewId == WalletResources.Id.tv_agreement) {
                WebViewActivity.start(this, ApiUrls.agreementUrl);
            } else if (viewId == WalletResources.Id.cb_agree) {
                // A CheckBox has already toggled when its click listener runs, so isChecked
                // reflects the new state.
                updateSubmitState();
            } else if (viewId == WalletResources.Id.iv_phone_info) {
                showPhoneInfoDialog();
            } else if (viewId == WalletResources.Id.iv_clear) {
                // Clearing triggers both phone watchers, which hide the clear icon and disable
                // submit.
                phoneEdit.setText("");
            }

        }
    }

    /**
     * Bottom-aligned at full width and full height; the layout change is skipped if the dialog has
     * no window.
     */
    private void showPhoneInfoDialog() {
        BottomDialog dialog = new BottomDialog(this, WalletResources.StyleResources.dialog);

        Window window = dialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        dialog.show();
    }

    /**
     * Static and takes any Context; its single left button only dismisses the dialog.
     */
    public static void showErrorDialog(Context context, String message) {
        final AlertDialog2 dialog = new AlertDialog2(context);
        dialog.setMessageText(message);
        dialog.setLeftButton("确定",
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Adds one watcher per field, each re-running updateSubmitState after every change.
     */
    private void watchTexts(EditText[] editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            });
        }
    }

    /**
     * length() > 10 means at least 11 characters, spaces included; a 10-character phone keeps the
     * button disabled even with the box ticked.
     */
    private void updateSubmitState() {
        if (!StringUtils.isEmpty(cardTypeEdit.getText().toString())
                && !StringUtils.isEmpty(phoneEdit.getText().toString())
                && phoneEdit.getText().length() > 10
                && agreeCheckBox.isChecked()) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }
}
