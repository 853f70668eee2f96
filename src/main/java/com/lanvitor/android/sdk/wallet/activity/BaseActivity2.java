/*
 * Base activity for wallet screens that adds a findViewById shortcut and, on every resume, hands
 * itself to ActivityNavigator so a pending redirect can finish it.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanvitor.android.sdk.wallet.helper.ActivityNavigator;

/**
 * 钱包各页面的基类
 */
public class BaseActivity2 extends FragmentActivity {

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * 有挂起的跳转 ({@link ActivityNavigator#setTarget}) 时, 回到前台的页面依次结束直到目标页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityNavigator.redirectIfPending(this);
    }
}
