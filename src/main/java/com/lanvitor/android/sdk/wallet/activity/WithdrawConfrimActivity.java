/*
 * Shows the confirmation screen after a withdrawal has been submitted. initView reads the fee
 * details, bank card, amount, result text, arrival time and tip from intent extras and fills the
 * text views, partly through setBankInfo and setFeeInfo. Both the close and submit buttons return
 * to WalletActivity.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;

/**
 * 提现确认页面
 *
 */
public class WithdrawConfrimActivity extends BaseActivity2 implements View.OnClickListener {

	private TextView bankInfoTv, withdrawAmountTv, toAccountTimeTv, timeTv, imptInfoTv, feeTv, realArriveAmountTv;
	private WithdrawFee withdrawFee; //提现手续费相关信息
	private BankCard bankCard; //用户银行卡相关信息
	private String withdrawAmount; //提现金额
	private String resultInfo; //提现返回信息
   	private String toAccountTime;//到账时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WalletResources.Layout.walletsdk_activity_withdraw_confrim);
		initView();
	}

	private void initView() {
		// setBankInfo and the result text below need the KEY_BANK_DATA and KEY_RESULT_INFO extras
		// to be present.
		withdrawFee = (WithdrawFee) getIntent().getSerializableExtra("KEY_WITHDRAW_FEE");
		bankCard = (BankCard) getIntent().getSerializableExtra("KEY_BANK_DATA");
		withdrawAmount = getIntent().getStringExtra("KEY_WITHDRAW_AMOUNT");
		resultInfo = getIntent().getStringExtra("KEY_RESULT_INFO");
		toAccountTime = getIntent().getStringExtra("KEY_TO_ACCOUT_TIME");

		timeTv = (TextView) findViewById(WalletResources.Id.tv_time);
		bankInfoTv = (TextView) findViewById(WalletResources.Id.tv_bank_info);
		withdrawAmountTv = (TextView) findViewById(WalletResources.Id.tv_withdraw_amount);
		toAccountTimeTv = (TextView) findViewById(WalletResources.Id.tv_to_account_time);
		imptInfoTv = (TextView) findViewById(WalletResources.Id.tv_impt_info);
		feeTv = (TextView) findViewById(WalletResources.Id.tv_fee);
		realArriveAmountTv = (TextView) findViewById(WalletResources.Id.tv_real_arrive_amount);

		findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);
		findViewById(WalletResources.Id.tv_submit).setOnClickListener(this);

		setBankInfo(bankCard, withdrawAmount);
		setFeeInfo(withdrawFee);
		toAccountTimeTv.setText("" + toAccountTime);
		timeTv.setText(getIntent().getStringExtra("KEY_SUCCESS_TIP"));
		// Literal backslash-n sequences in the result text become real line breaks, so "a\nb" as
		// sent shows on two lines.
		imptInfoTv.setText("" + resultInfo.replace("\\n", "\n"));
	}

	private void setBankInfo(BankCard bankCard, String amount) {
		// Shows the bank name and the last four characters of the card number; for example, a
		// number ending in 1234 gives 尾号1234.
		bankInfoTv.setText(bankCard.getBankName() + " 尾号" + bankCard.getCardNo().substring(bankCard.getCardNo().length() - 4));
	}

	/**
	 * 手续费用
	 * @param withdrawFee
	 */
	private void setFeeInfo(WithdrawFee withdrawFee) {
		// A null fee object leaves the amount and fee rows at their layout defaults.
		if (withdrawFee != null) {
			withdrawAmountTv.setText("￥ " + withdrawFee.getInputAmount());
			// The fee row, with the fee and the amount that will arrive, is shown only when
			// T0State is 1.
			boolean isTransactionFee = (withdrawFee.getT0State() == 1);
			if (isTransactionFee) {
				findViewById(WalletResources.Id.ll_has_fee).setVisibility(View.VISIBLE);
				feeTv.setText("￥ " + withdrawFee.getFee());
				realArriveAmountTv.setText("￥ " + withdrawFee.getCalculateAmount());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if(ClickUtils.isFastDoubleClick(v)){
			return;
		}
		if (i == WalletResources.Id.iv_cancel) {
			backToWallet();
		} else if (i == WalletResources.Id.tv_submit) {
			backToWallet();
		}
	}

	private void backToWallet(){
		Intent intent = new Intent(this, WalletActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing WalletActivity in the
		// task, so this screen and those opened before it are cleared on the way back.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
