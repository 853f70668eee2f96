/*
 * Wallet summary response with balances as yuan strings, the card count, pos bank code and name, a
 * notice with its link, and feature flags. Balance strings must be parsed before any arithmetic.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 钱包信息 (wallet/v2/info.json): 金额为元的字符串
 */
public final class MyWalletInfoDTO implements Serializable {
    public int bank_card_count;
    public String cash_balance;
    public String real_frozen_amount;
    public String margin_balance;
    public String pos_bank_code;
    public String pos_bank_name;
    public String notify_message;
    public String notify_url;
    public boolean show_margin;
    public boolean has_pwd;
    public boolean pos_active;
    public boolean openWithdraw;
    public boolean openRecharge;
}
