/*
 * Response listing deposit accounts; each item carries its available and frozen balances as
 * strings, plus flags for showing recharge and withdraw.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;
import java.util.List;

/**
 * 押金 (保证金) 账户列表 (wallet/margin/info.json)
 */
public final class EarnestMoneyList implements Serializable {
    public List<EarnestMoneyItem> list;

    public static final class EarnestMoneyItem implements Serializable {
        public String accountName;
        public String availableBalance;
        public String frozenBalance;
        public String accountCode;
        public String businessCode;
        public boolean showRecharge;
        public boolean showWithdraw;
    }
}
