/*
 * Builds an immutable, serializable snapshot of one bank card from the network BankCardDTO; the
 * constructor does all validation and normalization once, and the getters only return the stored
 * values.
 */
package com.lanvitor.android.sdk.wallet.model_helper.items;

import com.lanvitor.android.sdk.wallet.helper.Preconditions;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;

import java.io.Serializable;

public final class BankCardInfo implements Serializable {
    private final String mBankCode;
    private final String mBankName;
    private final String mIconUrl;
    private final String mBankCardId;
    private final String mBankCardNo;
    private final String mBankCardTailNo;
    private final int mCardType;
    private final String mChannel;
    private final boolean mIsValid;

    public BankCardInfo(BankCardListWithChannelDTO.BankCardDTO dto) {
        mBankCode = StringUtils.trim(dto.bankCode);
        mBankName = StringUtils.trim(dto.bank_name);
        mIconUrl = StringUtils.trim(dto.iconUrl);
        // Card id, full number, tail number and channel all pass through
        // Preconditions.requireNotBlank, unlike bank code, name and icon URL, which are only
        // trimmed.
        mBankCardId = Preconditions.requireNotBlank(dto.bankcardId);
        mBankCardNo = Preconditions.requireNotBlank(dto.bank_num);
        mBankCardTailNo = Preconditions.requireNotBlank(dto.tail_num);
        // The tail must be a suffix of the full number: "6222001234" with tail "1234" passes,
        // while tail "9999" fails this check.
        Preconditions.checkTrue(mBankCardNo.endsWith(mBankCardTailNo));
        mCardType = dto.cardType;
        mChannel = Preconditions.requireNotBlank(dto.channel);
        // A missing is_valid flag counts as not valid.
        mIsValid = dto.is_valid == null ? false : dto.is_valid.booleanValue();
    }

    public String getBankCode() {
        return mBankCode;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getBankCardId() {
        return mBankCardId;
    }

    public String getBankCardNo() {
        return mBankCardNo;
    }

    public String getBankCardTailNo() {
        return mBankCardTailNo;
    }

    public int getCardType() {
        return mCardType;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isValid() {
        return mIsValid;
    }
}
