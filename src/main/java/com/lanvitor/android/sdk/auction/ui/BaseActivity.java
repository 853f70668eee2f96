package com.lanvitor.android.sdk.auction.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 拍卖模块页面的基类
 */
public class BaseActivity extends FragmentActivity {
}
