package com.lanvitor.android.sdk.auction.ui;

import android.support.v4.app.Fragment;

/**
 * 拍卖模块 Fragment 的基类
 */
public class BaseFragment extends Fragment {
}
