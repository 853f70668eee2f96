/*
 * This page asks the server to open the reader identified by AppConfig.ksn, and finishes with
 * RESULT_OK once the server answers with code "0000". The apply button stays disabled while the
 * request runs on a TaskRegistry thread. If the request fails, the button is enabled again and the
 * error text is shown. Results reach the views through runOnUiThread.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.util.ResourceUtils;

/**
 * 刷卡器未开通: 申请开通, 开通后以 RESULT_OK 返回
 */
public class OpenSwiperActivity extends Activity {
    private TextView message;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "cashier_activity_open_swiper", "layout"));
        message = findViewById(ResourceUtils.getId(this, "cashier_open_swiper_message", "id"));
        apply = findViewById(ResourceUtils.getId(this, "cashier_open_swiper_apply", "id"));
        message.setText("刷卡器 " + AppConfig.ksn + " 尚未开通, 开通后即可使用");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the thread starts, so repeated taps cannot start a
                // second request.
                apply.setEnabled(false);
                TaskRegistry.startThread("openSwiper", new Runnable() {
                    @Override
                    public void run() {
                        String error;
                        try {
                            ResponseResult result = ApiClient.getInstance().openSwiper(AppConfig.ksn);
                            // Only code "0000" counts as success; any other code shows the
                            // server's message as the error.
                            error = "0000".equals(result.code) ? null : result.message;
                        } catch (Exception e) {
                            // Exceptions show a fixed retry message instead of their own text.
                            error = "当前网络不佳, 请稍后再试";
                        }
                        showResult(error);
                    }
                });
            }
        });
    }

    private void showResult(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null error means the reader was opened.
                if (error == null) {
                    // The caller sees RESULT_OK only here. Leaving with back keeps the default
                    // RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message.setText(error);
                    apply.setEnabled(true);
                }
            }
        });
    }
}
