/*
 * Shows the outcome screen for one wallet transaction. launch packs the type code, success flag
 * and amount into intent extras, and onCreate reads them back, builds a title and message, picks a
 * success or failure icon, and closes when the cancel view is tapped. Callers must use launch or
 * supply the same three extra keys, because onCreate reads nothing else.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;

/**
 * 交易成功或失败
 *
 */
public class TransResultActivity extends BaseActivity2 {
    public static void launch(Context from, String transactionType, boolean result, String transactionAmount) {
        Intent intent = new Intent(from, TransResultActivity.class);
        intent.putExtra("TRANSACTION_TYPE", transactionType);
        intent.putExtra("RESULT", result);
        intent.putExtra("TRANSACTION_AMOUNT", transactionAmount);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as an Application or Service context.
        if (!(from instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_transaction_result);
        Intent intent = getIntent();
        String transactionType = intent.getStringExtra("TRANSACTION_TYPE");
        // A missing RESULT extra defaults to false, so the failure icon and text are shown.
        boolean result = intent.getBooleanExtra("RESULT", false);
        String transactionAmount = intent.getStringExtra("TRANSACTION_AMOUNT");

        ImageView ivResult = (ImageView) findViewById(WalletResources.Id.iv_result);
        TextView tvTitle = (TextView) findViewById(WalletResources.Id.tv_title);
        TextView tvMessage = (TextView) findViewById(WalletResources.Id.tv_message);

        // Any type other than the three known codes leaves the label empty, so the title is only
        // the success or failure word.
        String transTypeStr = "";
        if ("directpay".equals(transactionType)) {
            transTypeStr = "收款";
        } else if ("payment".equals(transactionType)) {
            transTypeStr = "支付";
        } else if ("recharge".equals(transactionType)) {
            transTypeStr = "充值";
        }

        String title = transTypeStr + (result ? "成功" : "失败");
        String message;
        if (result) {
            message = "成功" + transTypeStr + transactionAmount + "元";
            ivResult.setImageResource(WalletResources.Drawable.ic_result_success);
        } else {
            message = title;
            ivResult.setImageResource(WalletResources.Drawable.ic_result_failed);
        }
        tvMessage.setText(message);
        tvTitle.setText(title);

        findViewById(WalletResources.Id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
