package com.lanvitor.sharelibrary.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调Activity，沿用umengshare的实现
 */
public class WXEntryActivity extends WXCallbackActivity {
}
