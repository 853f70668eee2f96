/*
 * Response listing the bank cards usable for quick pay, each with its channel; all classes are
 * Serializable, so the list can be passed between screens.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;
import java.util.List;

/**
 * 快捷支付可用的银行卡及其通道 (bkcard/bankWithChannel.json)
 */
public final class BankCardListWithChannelDTO implements Serializable {
    public List<BankCardDTO> bankcards;

    public static final class BankCardDTO implements Serializable {
        public String bankCode;
        public String bank_name;
        public String iconUrl;
        public String bankcardId;
        public String bank_num;
        public String tail_num;
        public String channel;
        public int cardType;
        /**
         * Boxed, so it can be null, unlike cardType, which defaults to 0.
         */
        public Boolean is_valid;
    }
}
