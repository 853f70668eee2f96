package com.lanvitor.cloud.yinzuopai.wxapi;

/**
 * 微信支付Entry
 */
public class WXPayEntryActivity extends com.lanvitor.android.sdk.wallet.activity.WXPayEntryActivity {
}
