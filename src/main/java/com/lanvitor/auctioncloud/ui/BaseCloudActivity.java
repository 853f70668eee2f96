package com.lanvitor.auctioncloud.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 应用内页面的基类
 */
public class BaseCloudActivity extends FragmentActivity {
}
