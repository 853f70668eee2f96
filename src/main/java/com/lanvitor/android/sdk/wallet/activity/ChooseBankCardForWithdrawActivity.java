/*
 * Reuses the card list of MyBankCardListActivity to pick a withdrawal card. It retitles the
 * screen, opens AddBankCardActivity for a new card, and returns a tapped card to the caller as its
 * result instead of opening card details.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;

/**
 * 提现选择银行卡
 */
public class ChooseBankCardForWithdrawActivity extends MyBankCardListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, because it looks up views the parent screen must already
        // hold.
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(WalletResources.id.tv_title);
        tvTitle.setText(WalletResources.string.select_bank_card_for_withdraw);

        TextView tvAddBankCardTips = (TextView) findViewById(WalletResources.id.tv_add_card_tips);
        tvAddBankCardTips.setText(WalletResources.string.use_new_bank_card);
    }

    @Override
    protected void openAddBankCard() {
        Intent intent = new Intent(ChooseBankCardForWithdrawActivity.this,AddBankCardActivity.class);
        intent.putExtra("FROM_BANK_CARD",false);
        ClickUtils.startActivityWithAnim(ChooseBankCardForWithdrawActivity.this, intent);
    }

    @Override
    protected void openBankCardDetail(BankCard bankCard) {
        // This intent only carries the result extras; NewWithdrawActivity is not started here, the
        // caller receives the card through setResult with RESULT_OK, and this screen finishes.
        Intent intent = new Intent(ChooseBankCardForWithdrawActivity.this, NewWithdrawActivity.class);
        intent.putExtra("FROM_BANK_CARD",true);
        intent.putExtra("BANK_CARD", bankCard);
        setResult(RESULT_OK,intent);
        finish();
    }
}
