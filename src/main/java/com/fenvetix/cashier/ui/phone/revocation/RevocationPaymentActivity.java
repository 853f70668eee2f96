/*
 * Reuses the card payment screen's flow unchanged and changes only the trade type sent to the
 * server.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import com.fenvetix.cashier.ui.phone.TradePaymentActivity;

/**
 * 撤销: 刷原交易的卡并输密码, 服务器撤销这张卡最近一笔成功的收款 (功能码 P00003)
 */
public class RevocationPaymentActivity extends TradePaymentActivity {

    @Override
    protected String tradeType() {
        return "P00003";
    }
}
