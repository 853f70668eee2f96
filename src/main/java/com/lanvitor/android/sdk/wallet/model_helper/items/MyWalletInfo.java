/*
 * Converts the wallet summary DTO into an immutable, serializable view model. Amounts are turned
 * into long values through MoneyUtils, text fields are trimmed, and POS bank details are required
 * only when POS is active. DEFAULT is an all-zero, all-empty instance that can be used before any
 * response has arrived.
 */
package com.lanvitor.android.sdk.wallet.model_helper.items;

import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.Preconditions;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.network.response_data.MyWalletInfoDTO;

import java.io.Serializable;

public final class MyWalletInfo implements Serializable {
    public static final MyWalletInfo DEFAULT = new MyWalletInfo();
    private final int mBankCardCount;
    private final long mBalance;
    private final long mFrozenAmount;
    private final boolean mHasPassword;
    private final boolean mIsPosActive;
    private final String mPosBankCode;
    private final String mPosBankName;
    private final String mNotifyMessage;
    private final String mNotifyUrl;
    public final boolean openWithdraw;
    public final boolean openRecharge;
    public final String earnestMoneyBalance;
    public final boolean showEarnestMoney;

    private MyWalletInfo() {
        mBankCardCount = 0;
        mBalance = 0;
        mFrozenAmount = 0;
        mHasPassword = false;
        mIsPosActive = false;
        openRecharge = false;
        openWithdraw = false;
        mPosBankCode = "";
        mPosBankName = "";
        mNotifyMessage = "";
        mNotifyUrl = "";
        earnestMoneyBalance = "";
        showEarnestMoney = false;
    }

    public MyWalletInfo(MyWalletInfoDTO dto) {
        // Negative counts are clamped, so -2 becomes 0 while 3 stays 3.
        mBankCardCount = Math.max(0, dto.bank_card_count);
        mBalance = MoneyUtils.parseToFen(dto.cash_balance);
        mFrozenAmount = MoneyUtils.parseToFen(dto.real_frozen_amount);
        showEarnestMoney = dto.show_margin;
        // This is plain string concatenation. The raw margin_balance text is kept unparsed and the
        // unit character is appended, so a null value yields the text "null" followed by that
        // character.
        earnestMoneyBalance = dto.margin_balance + "元";
        mHasPassword = dto.has_pwd;
        mIsPosActive = dto.pos_active;
        // When POS is active, the bank code and name go through Preconditions.requireNotBlank.
        // When it is inactive, the DTO values are ignored and empty strings are stored, so read
        // these fields together with isPosActive.
        if (mIsPosActive) {
            mPosBankCode = Preconditions.requireNotBlank(dto.pos_bank_code);
            mPosBankName = Preconditions.requireNotBlank(dto.pos_bank_name);
        } else {
            mPosBankCode = "";
            mPosBankName = "";
        }
        openWithdraw = dto.openWithdraw;
        openRecharge = dto.openRecharge;
        mNotifyMessage = StringUtils.trim(dto.notify_message);
        mNotifyUrl = StringUtils.trim(dto.notify_url);
    }

    public int getBankCardCount() {
        return mBankCardCount;
    }

    public long getBalance() {
        return mBalance;
    }

    public long getFrozenAmount() {
        return mFrozenAmount;
    }

    public boolean isHasPassword() {
        return mHasPassword;
    }

    public boolean isPosActive() {
        return mIsPosActive;
    }

    public String getPosBankCode() {
        return mPosBankCode;
    }

    public String getPosBankName() {
        return mPosBankName;
    }

    public String getNotifyMessage() {
        return mNotifyMessage;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }
}
