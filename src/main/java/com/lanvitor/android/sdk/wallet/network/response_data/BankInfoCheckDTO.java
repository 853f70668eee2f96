/*
 * Response of the bank info check, carrying only the bind number.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 快捷支付银行卡信息校验结果 (quickpay/bankInfoCheck.json)
 */
public final class BankInfoCheckDTO implements Serializable {
    public String bindNo;
}
