/*
 * Forwards to the business entrance screen when merchant info is set, or shows a toast otherwise;
 * either way it has no layout of its own.
 */
package com.fenvetix.cashier.ui.phone.entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.ui.phone.common.BusinessEntranceActivity;

/**
 * 从通知进入收银台: 会话还在时打开主页面, 否则提示从钱包进入
 */
public class MainEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.merchantInfo != null) {
            startActivity(new Intent(this, BusinessEntranceActivity.class));
        } else {
            Toast.makeText(this, "请从钱包打开收银台", Toast.LENGTH_SHORT).show();
        }
        // Finishing in both branches keeps this screenless activity off the back stack.
        finish();
    }
}
