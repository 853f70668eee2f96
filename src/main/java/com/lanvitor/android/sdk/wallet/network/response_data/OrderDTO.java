/*
 * Recharge order response carrying only the external order number.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 充值订单 (recharge/createOrder.json)
 */
public final class OrderDTO implements Serializable {
    public String outOrderNo;
}
