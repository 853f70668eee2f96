/*
 * Shows one bank card, taken from the required "BANK_CARD" extra, as a bank name with a formatted
 * number, and lets the user delete it. Tapping delete opens a pay password dialog. The entered
 * password goes to deleteCard, which calls WalletClient.deleteBankCard with the card's id while a
 * loading dialog shows. Success shows a toast and closes the page; failure reports the error
 * through ErrorHandler.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.utils.ToastUtils;

/**
 * 我的银行卡详情页面（含删除）
 */
public class MyBankCardDetailActivity extends BaseActivity2 implements View.OnClickListener {
    private final String TAG = "MyBankCardDetailActivity";
    private BankCard bankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_my_bank_card_detail);

        // initView reads this card's name and number, so the extra must be present.
        bankCard = (BankCard) getIntent().getSerializableExtra("BANK_CARD");
        initView();
    }

    private void initView() {
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);
        findViewById(WalletResources.Id.tv_delete).setOnClickListener(this);

        TextView bankName = (TextView) findViewById(WalletResources.Id.tv_bank_name);
        TextView cardNo = (TextView) findViewById(WalletResources.Id.tv_card_no);

        bankName.setText(bankCard.getBankName() + " 借记卡");
        // The raw card number is shown as formatted by StringUtils.formatBankCard.
        cardNo.setText(StringUtils.formatBankCard(bankCard.getCardNo()));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == WalletResources.Id.iv_cancel) {
            finish();
        } else if (id == WalletResources.Id.tv_delete) {
            // Deletion starts only after a password is entered in this dialog, and the password is
            // passed straight to deleteCard.
            PayPasswordDialogs.showInputPayPasswordDialogWithTitle(findViewById(android.R.id.content), WalletResources.StringResources.delete_bank_card, WalletResources.StringResources.input_pay_password_auth_info, new PayPasswordDialogs.PasswordCallback() {
                @Override
                public void onPasswordEntered(String password) {
                    deleteCard(password);
                }
            });
        }
    }

    private void deleteCard(String password) {
        // The loading dialog is dismissed on both the failure path and the success path, so it
        // never stays open after the callback.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(WalletResources.StringResources.deleting)).show();
        WalletClient.getInstance().deleteBankCard(this, password, bankCard.getId(), new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable t) {
                ErrorHandler.showApiError(response, t, null);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                ToastUtils.show(getString(WalletResources.StringResources.delete_success));
                loadingDialog.dismiss();
                // The page closes only on success, so after a failure the user stays here and can
                // try again.
                finish();
            }
        });
    }

}
