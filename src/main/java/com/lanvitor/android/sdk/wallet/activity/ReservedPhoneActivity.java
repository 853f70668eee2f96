/*
 * Collects the phone number reserved with a chosen bank card. The SupportBank comes in as an
 * Intent extra and its name and last four digits fill the read-only card field. Text watchers on
 * both fields and clicks on the agreement checkbox all feed updateSubmitState. A second watcher on
 * the phone field swaps the clear icon and the info icon. Submit trims the phone and passes it,
 * with the bank, to WalletClient.verifyBankCard. On success it opens SendVCodeActivity with both;
 * on failure it shows the server message in a dialog.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.BottomDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;

public class ReservedPhoneActivity extends BaseActivity2 implements View.OnClickListener {

    private SupportBank bankInfo;
    private EditText cardTypeEditText;
    private EditText phoneEditText;
    private ImageView phoneInfoIcon;
    private ImageView clearIcon;
    private CheckBox agreeCheckBox;
    private TextView submitView;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_reserved_phone);
        PaymentInfo.getInstance().putIntoFlow(this);
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        // Being cancelable lets back dismiss the spinner while the request runs; both callbacks
        // also dismiss it.
        loadingDialog.setCancelable(true);

        // May be null; showBankName then leaves the card field empty, which keeps submit disabled.
        bankInfo = (SupportBank) getIntent().getSerializableExtra("SUPPORT_SELECT_BANK_CARD");
        cardTypeEditText = (EditText) findViewById(WalletResources.id.et_card_type);
        phoneEditText = (EditText) findViewById(WalletResources.id.et_phone);
        submitView = (TextView) findViewById(WalletResources.id.tv_submit);
        agreeCheckBox = (CheckBox) findViewById(WalletResources.id.cb_agree);
        phoneInfoIcon = (ImageView) findViewById(WalletResources.id.iv_phone_info);
        clearIcon = (ImageView) findViewById(WalletResources.id.iv_clear);
        clearIcon.setOnClickListener(this);
        phoneInfoIcon.setOnClickListener(this);

        findViewById(WalletResources.id.iv_cancel).setOnClickListener(this);
        submitView.setOnClickListener(this);
        findViewById(WalletResources.id.tv_agreement).setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);

        // Both the card field and the phone field re-run updateSubmitState on every change.
        addInputWatchers(new EditText[]{cardTypeEditText, phoneEditText});
        showBankName(bankInfo);

        // A second watcher on the phone field, alongside the one from addInputWatchers; both run
        // on each edit.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        // The clear icon and the info icon take turns: exactly one is visible, depending on
        // whether the phone field has text.
        if (phoneEditText.getText().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
            phoneInfoIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.GONE);
            phoneInfoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化页面的名称及后四位信息
     *
     * @param bankInfo 银行的信息
     */
    private void showBankName(SupportBank bankInfo) {
        if (bankInfo != null) {
            String cardNo;
            // For example, "6222000012345678" gives "5678"; a number of 4 or fewer characters, or
            // null, shows empty brackets.
            if (bankInfo.getCardNo() != null && bankInfo.getCardNo().length() > 4) {
                cardNo = bankInfo.getCardNo().substring(bankInfo.getCardNo().length() - 4);
            } else {
                cardNo = "";
            }
            cardTypeEditText.setText(bankInfo.getName() + " 借记卡 (" + cardNo + ")");
        }
    }


    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == WalletResources.id.iv_cancel) {
            ClickUtils.finishWithAnim(this, WalletResources.anim.slide_right_out);
        } else if (id == WalletResources.id.tv_submit) {
            loadingDialog.show();
            // Trimmed before sending, while updateSubmitState measures the untrimmed length.
            final String phoneNumber = phoneEditText.getText().toString().trim();
            WalletClient.getInstance().verifyBankCard(bankInfo, phoneNumber, new AbstractRestClient.ResponseCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    loadingDialog.dismiss();
                    // Passes the phone and the same bank object on; this screen is not finished,
                    // so it stays in the back stack.
                    Intent intent = new Intent(ReservedPhoneActivity.this, SendVCodeActivity.class);
                    intent.putExtra("KEY_TELEPHONE_NUMBER", phoneNumber);
                    intent.putExtra("SUPPORT_SELECT_BANK_CARD", bankInfo);
                    startActivity(intent);
                }

                @Override
                public void onFailure(ApiResponse response, Throwable t) {
                    loadingDialog.dismiss();
                    // A null response only dismisses the spinner, with no message shown.
                    if (response != null) {
                        showErrorDialog(ReservedPhoneActivity.this, response.getMessage());
                    }
                }
            });
        } else if (id == WalletResources.id.tv_agreement) {
            WebViewActivity.start(this, ApiUrls.agreementUrl);
        } else if (id == WalletResources.id.cb_agree) {
            // The text watchers do not fire on checkbox changes, so the click re-runs the submit
            // check itself.
            updateSubmitState();
        } else if (id == WalletResources.id.iv_phone_info) {
            showPhoneInfoDialog();
        } else if (id == WalletResources.id.iv_clear) {
            // Clearing the field fires both watchers, which shows the info icon again and disables
            // submit.
            phoneEditText.setText("");
        }
    }

    private void showPhoneInfoDialog() {
        BottomDialog dialog = new BottomDialog(this, WalletResources.style.dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity with MATCH_PARENT width and height makes the dialog fill the window.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }


    /**
     * Static so it works from any Context; the single OK button only dismisses the dialog.
     */
    public static void showErrorDialog(Context context, String message) {
        final AlertDialog2 alertDialog = new AlertDialog2(context);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void addInputWatchers(EditText[] watchers) {
        for (EditText editText : watchers) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            });
        }
    }

    private void updateSubmitState() {
        // Submit is enabled only when the card field is non-empty, the phone is longer than 10
        // characters (11 digits pass, 10 fail), and the agreement box is checked.
        if (StringUtils.isEmpty(cardTypeEditText.getText().toString()) || StringUtils.isEmpty(phoneEditText.getText().toString()) ||
                phoneEditText.getText().length() <= 10 ||!agreeCheckBox.isChecked() ) {
            submitView.setEnabled(false);
        } else {
            submitView.setEnabled(true);
        }
    }
}
