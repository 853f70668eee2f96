/*
 * Shows the outcome of a quick payment that another screen reports by calling start, which packs
 * the trade fields into Intent extras. onCreate reads the result code and closes the screen with a
 * toast unless it is between 1 and 3. For a valid code it looks up the views, then fills them. The
 * code also picks, by the same index, one entry from each of the three static arrays: icon, text
 * colour and button label. The confirm button always finishes the screen, and for code 3 it first
 * opens the transaction record list.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.utils.ToastUtils;

/**
 * 快捷支付的交易结果
 */
public final class QuickPayResultActivity extends BaseActivity2 {
    /**
     * The three static arrays are parallel and are indexed by tradeResult - 1, so each must keep
     * exactly three entries, matching the 1 to 3 range that onCreate accepts.
     */
    private static final int[] resultIcons = {
            WalletResources.drawable.ic_trade_detail_success, WalletResources.drawable.ic_trade_detail_fail, WalletResources.drawable.ic_trade_detail_progress
    };
    private static final int[] resultColors = {
            Color.parseColor("#1DBF6E"), Color.parseColor("#FF4040"), Color.parseColor("#FF6933")
    };
    /**
     * Built once, when the class is first loaded, so Sdk's config and its application must already
     * be set up by then; the first two labels come from string resources, the third is a literal.
     */
    private static final String[] resultButtonTexts = {
            Sdk.getConfig().getApplication().getString(WalletResources.string.complete), Sdk.getConfig().getApplication().getString(WalletResources.string.back), "查看明细"
    };
    /**
     * Holds 1 to 3 whenever the views are filled; any other value closes the screen in onCreate.
     */
    private int tradeResult;
    private String resultText, failureReason, amount, tradeSeqNo, tradeTime;
    private String mBankName;

    private ImageView resultImageView;
    private TextView resultTextView;
    private TextView failureReasonView;
    private TextView actualPayView;
    private TextView bankCardNoView;
    private TextView tradeSeqNoView;
    private TextView tradeDateTimeView;
    private TextView confirmButton;

    /**
     * The extra keys here must match the ones onCreate reads; a tradeResult outside 1 to 3 makes
     * the new screen close as soon as it opens.
     */
    public static void start(BaseActivity2 activity, int tradeResult, String resultText, String failureReason, String amount,
                             String bankName, String tradeSeqNo, String tradeTime) {
        activity.startActivity(new Intent(activity, QuickPayResultActivity.class)
                .putExtra("key_trade_result", tradeResult)
                .putExtra("key_trade_result_text", resultText)
                .putExtra("key_reason", failureReason)
                .putExtra("key_amount", amount)
                .putExtra("key_bank_name", bankName)
                .putExtra("key_trade_seq_no", tradeSeqNo)
                .putExtra("key_trade_time", tradeTime)
        );
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_quick_pay_result);

        Intent intent = getIntent();
        // A missing extra defaults to 0, which fails the range check and closes the screen.
        tradeResult = intent.getIntExtra("key_trade_result", 0);
        if (tradeResult < 1 || tradeResult > 3) {
            ToastUtils.show("未知的支付结果");
            finish();
        } else {
            resultText = intent.getStringExtra("key_trade_result_text");
            failureReason = intent.getStringExtra("key_reason");
            amount = intent.getStringExtra("key_amount");
            mBankName = intent.getStringExtra("key_bank_name");
            tradeSeqNo = intent.getStringExtra("key_trade_seq_no");
            tradeTime = intent.getStringExtra("key_trade_time");

            // initView must run before setupView, because setupView writes into the views that
            // initView looks up.
            initView();
            setupView();
        }
    }

    private void initView() {
        // 关闭按钮
        findViewById(WalletResources.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        resultImageView = (ImageView) findViewById(WalletResources.id.trade_result_iv);
        resultTextView = (TextView) findViewById(WalletResources.id.trade_result_tv);
        failureReasonView = (TextView) findViewById(WalletResources.id.failure_reason_tv);
        actualPayView = (TextView) findViewById(WalletResources.id.actual_pay_tv);
        bankCardNoView = (TextView) findViewById(WalletResources.id.bank_card_no_tv);
        tradeSeqNoView = (TextView) findViewById(WalletResources.id.trade_seq_no_tv);
        tradeDateTimeView = (TextView) findViewById(WalletResources.id.trade_date_time_tv);
        confirmButton = (TextView) findViewById(WalletResources.id.confirm_tv);

        // 完成按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only result 3 opens TransRecordActivity with the slide animation; every case
                // then finishes this screen.
                switch (tradeResult) {
                    case 3:
                        // 处理中时查看明细
                        ClickUtils.startActivityWithAnim(QuickPayResultActivity.this, new Intent(QuickPayResultActivity.this, TransRecordActivity.class));
                        break;
                    default:
                        break;
                }
                finish();
            }
        });
    }

    private void setupView() {
        // For example, tradeResult 3 gives index 2: the third icon, the third colour and the
        // "查看明细" label.
        int index = tradeResult - 1;
        resultImageView.setImageResource(resultIcons[index]);
        resultTextView.setText(resultText);
        resultTextView.setTextColor(resultColors[index]);
        // 若没有原因就隐藏
        failureReasonView.setText(failureReason);
        // A null or empty reason hides the line with GONE, so it takes no space in the layout.
        failureReasonView.setVisibility(TextUtils.isEmpty(failureReason) ? View.GONE : View.VISIBLE);
        // The amount string is shown exactly as passed in, with only the currency suffix appended
        // and no formatting.
        actualPayView.setText(amount + "元");
        bankCardNoView.setText(mBankName);
        tradeSeqNoView.setText(tradeSeqNo);
        tradeDateTimeView.setText(tradeTime);
        confirmButton.setText(resultButtonTexts[index]);
    }

}
