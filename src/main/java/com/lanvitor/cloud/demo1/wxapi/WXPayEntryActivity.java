/*
 * Reuses the wallet SDK's payment entry activity in this package without changes.
 */
package com.lanvitor.cloud.demo1.wxapi;

public class WXPayEntryActivity extends com.lanvitor.android.sdk.wallet.activity.WXPayEntryActivity{
}
