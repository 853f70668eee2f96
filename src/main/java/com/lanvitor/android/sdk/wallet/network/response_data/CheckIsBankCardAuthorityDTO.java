/*
 * Response holding one flag: whether the card already has quick pay authority.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 银行卡是否已开通快捷支付授权 (quickpay/is_authority.json)
 */
public final class CheckIsBankCardAuthorityDTO implements Serializable {
    public boolean authorityFlg;
}
