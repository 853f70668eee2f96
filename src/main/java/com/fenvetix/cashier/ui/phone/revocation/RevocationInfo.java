/*
 * Describes a revocation transaction for the shared screens: titles, confirmation rows, result
 * rows and whether a signature or TC upload is needed. The rows take the merchant name and
 * settlement account from AppConfig and mask card and account numbers. The bill reuses the result
 * rows. isTcUploadNeeded depends on icc55 and authcode being present.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RevocationInfo extends BaseTransInfo {

	private String bankName;// 银行名称
	private String cardType;// 银行卡类型

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	@Override
	public String getTransTypeName() {
		return "撤销交易";
	}

	@Override
	public String getSwipeAmount() {
		// The swiped amount is the transaction amount itself.
		return this.getAmount();
	}

	@Override
	public List<ResultItem> getResultInfo() {
		List<ResultItem> resultInfos = new ArrayList<ResultItem>();
		resultInfos.add(new ResultItem("商户名称:", AppConfig.merchantName));
		resultInfos.add(new ResultItem("付款卡:", CardMasker
				.maskCardNo(this.paymentCardNo)));
		resultInfos.add(new ResultItem("交易金额:",
				StringUtils.formatAmount(getAmount()), true));
		// Only result code 1 counts as a successful revocation; any other code is shown as
		// unknown.
		resultInfos.add(new ResultItem("交易状态:", getResultCode() == 1 ? "撤销成功" : "结果未知"));
		// The time shown is the device's current time when the rows are built, not a stored
		// transaction time.
		resultInfos.add(new ResultItem("交易时间:", StringUtils.getCurrentTime()));
		return resultInfos;
	}

	@Override
	public List<ResultItem> getConfirmInfo() {

		List<ResultItem> confirmInfos = new ArrayList<ResultItem>();
		confirmInfos.add(new ResultItem("商户名称:", "", AppConfig.merchantName));

		String cardAccount = "";
		// Account type "1" is masked with maskAccountNo; any other type is masked as a card
		// number.
		if ("1".equals(AppConfig.settleAccount.getAccountType()))
			cardAccount = StringUtils.maskAccountNo(AppConfig.settleAccount.getAccountNo());// 银行卡账号脱敏
		else
			cardAccount = CardMasker.maskCardNo(AppConfig.settleAccount.getAccountNo());
		confirmInfos.add(new ResultItem("结算账户:", "", cardAccount));
		return confirmInfos;
	}

	public List<ResultItem> getRevocationConfirmInfo(String amount,
			String transTime) {

		List<ResultItem> confirmInfos = new ArrayList<ResultItem>();
		confirmInfos.add(new ResultItem("收款金额", amount, true));
		confirmInfos.add(new ResultItem("交易时间", transTime));
		return confirmInfos;
	}

	@Override
	public String getRepayName() {
		return "撤销";
	}

	@Override
	public List<ResultItem> getBillInfo() {
		// The bill shows exactly the same rows as the result screen.
		return this.getResultInfo();
	}

	@Override
	public boolean isSignatureNeeded() {
		return true;
	}

	@Override
	public String getTransTitle() {
		return "撤销交易";
	}

	private boolean isNull(String str) {
		// Null, the empty string and the literal text "null" all count as missing.
		return null == str || "".equals(str) || "null".equals(str);
	}

	public boolean isTcUploadNeeded() {
		// Both values must be present: for example, an icc55 that is set with an authcode of
		// "null" gives false.
		return !isNull(this.icc55) && !isNull(this.authcode);
	}
}
