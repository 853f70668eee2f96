/*
 * Constant names must match the server's businessCode string exactly, because FenvetixPayment
 * converts it with valueOf.
 */
package com.fenvetix.cashier.ui.core;

/**
 * 收银台的业务: 充值, 商户充值, 参数校验, 订单收款, 商户开通
 */
public enum BusinessCode {
    RECHARGE, MERCHANT_RECHARGE, PARAM_VALIDATION, ORDER_COLLECTION, MERCHANT_REGISTER
}
