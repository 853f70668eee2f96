package com.lanvitor.cloud.renfupai.wxapi;

/**
 * 微信支付Entry
 */
public class WXPayEntryActivity extends com.lanvitor.android.sdk.wallet.activity.WXPayEntryActivity {
}
