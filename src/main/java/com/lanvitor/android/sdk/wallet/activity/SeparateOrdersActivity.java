/*
 * Lets the user pay part of an order's outstanding amount. Each time the screen resumes it shows a
 * loading dialog and, after a short delay, fetches the order's trade records. These fill the
 * header amounts, the record list and the payment-status views, and are kept for checking the
 * entered amount. A valid amount goes to preparePay with the order code and payer extras, and the
 * returned info starts PayActivity. Extras are read in onCreate and again in onNewIntent.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.adapter.TradeRecordAdapter;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletApi;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.TradeRecords;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class SeparateOrdersActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Main-thread handler, used only for the delayed record load in onResume.
     */
    private Handler handler = new Handler();

    /**
     * NEW_TASK is added when the caller is not an Activity, as Android requires when starting an
     * activity from such a context; CLEAR_TOP removes screens stacked above an existing instance
     * in the task.
     */
    public static void start(Context from, String orderCode, String id, String type) {
        Intent intent = new Intent(from, SeparateOrdersActivity.class);
        intent.putExtra("KEY_ORDER_CODE", orderCode);
        intent.putExtra("KEY_PAYER_ID", id);
        intent.putExtra("KEY_PAYER_TYPE", type);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Static, so it outlives any single instance; it is set in onCreate and cleared in onDestroy.
     */
    private static WeakReference<Activity> activityRef;
    private String orderCode;
    private String payerId;
    private String payerType;

    private TextView paidText, totalText, waitPayText, laterPayText;
    private EditText amountEdit;
    TradeRecordAdapter adapter;
    private ListView listView;
    private LoadingDialog loadingDialog;
    private TradeRecords tradeRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_separate_orders);
        initView();
        // initView runs before the extras are read, so when the order code is missing the screen
        // finishes with its views already built.
        readExtras(getIntent());
        activityRef = new WeakReference<Activity>(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readExtras(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityRef = null;
    }

    /**
     * Without an order code nothing can be loaded, so the screen closes; payer id and type may be
     * null and are passed to preparePay as they are.
     */
    private void readExtras(Intent intent) {
        orderCode = intent.getStringExtra("KEY_ORDER_CODE");
        payerId = intent.getStringExtra("KEY_PAYER_ID");
        payerType = intent.getStringExtra("KEY_PAYER_TYPE");
        if (orderCode == null) {
            finish();
        }
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);

        // Amounts, input and buttons sit in a header inflated without a parent and added before
        // any adapter is set, so they scroll together with the records.
        View headerView = getLayoutInflater().inflate(WalletResources.Layout.walletsdk_view_separate_orders_header, null);
        paidText = (TextView) headerView.findViewById(WalletResources.Id.tv_separate_orders_has_pay);
        totalText = (TextView) headerView.findViewById(WalletResources.Id.tv_separate_orders_total_amount);
        waitPayText = (TextView) headerView.findViewById(WalletResources.Id.tv_wait_pay_amount);
        amountEdit = (EditText) headerView.findViewById(WalletResources.Id.et_amount);
        laterPayText = (TextView) headerView.findViewById(WalletResources.Id.tv_later_to_pay);
        listView = (ListView) findViewById(WalletResources.Id.listview);
        listView.addHeaderView(headerView);

        laterPayText.setOnClickListener(this);
        headerView.findViewById(WalletResources.Id.tv_to_pay).setOnClickListener(this);
        headerView.findViewById(WalletResources.Id.tv_order_detail).setOnClickListener(this);

        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);

        findViewById(WalletResources.Id.view_separate_orders_pay).setVisibility(View.VISIBLE);
        findViewById(WalletResources.Id.view_separate_orders_pay_success).setVisibility(View.GONE);
    }

    /**
     * The pending amount is parsed to fen and formatted back, while paid and total are shown raw.
     * Status 0 hides the pay-later button, 1 shows it, 2 swaps in the success view, and any other
     * value leaves the views unchanged.
     */
    private void showRecords(TradeRecords tradeRecords) {
        waitPayText.setText(MoneyUtils.toString(MoneyUtils.parseToFen(tradeRecords.getPending_amount())));
        paidText.setText(String.valueOf(tradeRecords.getAlready_paid_amount()));
        totalText.setText(String.valueOf(tradeRecords.getOrder_total_amount()));
        if (tradeRecords.getPayment_status() == 0) {
            laterPayText.setVisibility(View.GONE); // 稍后支付按钮隐藏
        } else if (tradeRecords.getPayment_status() == 1) {
            laterPayText.setVisibility(View.VISIBLE); // 稍后支付按钮显示
        } else if (tradeRecords.getPayment_status() == 2) {
            findViewById(WalletResources.Id.view_separate_orders_pay).setVisibility(View.GONE);
            findViewById(WalletResources.Id.view_separate_orders_pay_success).setVisibility(View.VISIBLE);
        }
    }

    private void loadTradeRecords() {
        // Both results dismiss the loading dialog shown in onResume. A null model leaves the
        // previous list, amounts and tradeRecords in place.
        WalletApi.getInstance().getTradeRecords(this, orderCode, new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable error) {
                loadingDialog.dismiss();
                ErrorHandler.showApiError(response, error, "请求交易记录失败");
            }

            @Override
            public void onSuccess(ApiResponse response) {
                loadingDialog.dismiss();
                tradeRecords = (TradeRecords) response.getModel();
                if (tradeRecords != null) {
                    PaymentInfo.getInstance().setUnpaidAmount(tradeRecords);
                    adapter = new TradeRecordAdapter(SeparateOrdersActivity.this, tradeRecords.getTrade_records());
                    listView.setAdapter(adapter);
                    showRecords(tradeRecords);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        final int id = v.getId();
        if (id == WalletResources.Id.tv_later_to_pay) {
            finish();
        } else if (id == WalletResources.Id.tv_to_pay) {
            if (validateAmount()) {
                loadingDialog.show();
                // The text is sent as typed, not as the parsed fen value used by validateAmount.
                String amount = amountEdit.getText().toString();
                WalletApi.getInstance().preparePay(this, orderCode, amount, payerId, payerType, new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onFailure(ApiResponse response, Throwable error) {
                        loadingDialog.dismiss();
                        ErrorHandler.showApiError(response, error, "查询业务数据失败");
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        loadingDialog.dismiss();
                        PayPrepareInfo payPrepareInfo = (PayPrepareInfo) response.getModel();
                        PayActivity.start(SeparateOrdersActivity.this, payPrepareInfo);
                    }
                });
            }
        } else if (id == WalletResources.Id.tv_order_detail) {
            finish();
            // Only receivers registered with LocalBroadcastManager in this process receive the
            // order code.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_goto_order_detail").putExtra("KEY_ORDER_CODE", orderCode));
        } else if (id == WalletResources.Id.iv_cancel) {
            finish();
        }
    }

    /**
     * Checks run in order and the first failure shows its message: blank input, then an amount
     * above the pending one, compared as fen, then an amount parsing to 0. The upper limit applies
     * only once records have loaded.
     */
    private boolean validateAmount() {
        boolean result = false;
        String amountString = amountEdit.getText().toString();
        long amount = MoneyUtils.parseToFen(amountString);

        if (StringUtils.isBlank(amountString)) {
            ToastUtils.show("支付金额不能为空");
        } else if (tradeRecords != null &&
                amount > MoneyUtils.parseToFen(tradeRecords.getPending_amount())) {
            ToastUtils.show("支付金额不得超过待支付金额，请重新输入");
        } else if (amount == 0) {
            ToastUtils.show("输入金额不能为0");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so amounts refresh after returning from PayActivity; the field is
        // cleared at once while the request waits 750 ms.
        loadingDialog.show();
        // 延迟加载交易记录
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTradeRecords();
            }
        }, 750L);
        amountEdit.setText("");
    }
}
