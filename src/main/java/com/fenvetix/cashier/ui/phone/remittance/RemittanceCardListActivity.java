/*
 * Shows the cards enabled for the large-amount service as plain text. A worker thread runs the
 * M50030 query with the current merchant and terminal and picks either the info string or an error
 * text. showCards then puts that text into the view on the UI thread.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.cashier.alarm.api.TransactionService;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.ui.BaseActivity;

import org.json.JSONObject;

/**
 * 已开通大额服务的卡 (M50030 查询的 info, 一行一张)
 */
public class RemittanceCardListActivity extends BaseActivity {
    private TextView cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("cashier_activity_remittance_card_list"));
        initUI();
        navigationBar.setTitle("大额服务卡");
        cards = findViewById(getId("cashier_remittance_cards"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    ResponseResult result = TransactionService.getInstance().query("M50030",
                            AppConfig.merchant.merchantId, "FENVETIX", AppConfig.merchant.terminalId, "", "0");
                    // A successful response shows its info field, or "" if the field is missing; a
                    // failed response shows the server's message.
                    text = result.isSuccess() ? ((JSONObject) result.data).optString("info") : result.message;
                } catch (Exception e) {
                    exceptionFilter(e);
                    text = "当前网络不佳";
                }
                // Reached on success, failure and exception alike, so the view always ends up with
                // some text.
                showCards(text);
            }
        }).start();
    }

    private void showCards(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cards.setText(text);
            }
        });
    }
}
