package com.fenvetix.cashier.ui.phone.balance;

import com.fenvetix.cashier.ui.phone.TradePaymentActivity;

/**
 * 余额查询: 刷卡, 输密码, 显示余额
 */
public class QueryBalanceActivity extends TradePaymentActivity {
}
