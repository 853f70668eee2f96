/*
 * One card transaction is hosted here, from device connection to result. onCreate reads the
 * transaction from the "trans_info" extra, shows its confirm rows and starts a DeviceConnector;
 * its sign-up success states trigger startSwiper. Subclasses either keep the default, which passes
 * SwiperManager's data straight to startPayment, or call swiperManagerHandler.startSwiping to read
 * the card and PIN on a background thread first. startPayment reports back by filling transInfo
 * and calling handTransResult, which posts its view changes to the main thread, as
 * showMessageAndExit does.
 */
package com.fenvetix.cashier.ui.phone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.devicepairing.DeviceConnector;
import com.fenvetix.cashier.swiper.SwiperInfo;
import com.fenvetix.cashier.swiper.SwiperManager;
import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;

import java.util.List;

/**
 * 刷卡交易页: 读 "trans_info" 的交易, 显示确认行, 用 DeviceConnector 连好刷卡器后 startSwiper; startSwiper 刷卡并输密码
 * (swiperManagerHandler) 或直接把刷卡数据交给 startPayment, 由子类请求交易; handTransResult 显示结果并报告给调用方。
 */
public class CommonPaymentActivity extends BaseActivity implements DeviceConnector.ConnectionListener {
    protected BaseTransInfo transInfo;
    /**
     * This is created with the activity, so subclasses can use it from startSwiper.
     */
    protected final SwiperHandler swiperManagerHandler = new SwiperHandler();
    private DeviceConnector connector;
    private TextView status;
    private LinearLayout rows;
    private View done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // transInfo must be present before initUI, which reads its title and confirm rows. A
        // missing extra gives null, and initUI then throws.
        transInfo = (BaseTransInfo) getIntent().getSerializableExtra("trans_info");
        setContentView(getLayout("cashier_activity_payment"));
        initUI();
        // The connector is started after the views exist, because its state callback writes to
        // status.
        connector = new DeviceConnector(this);
        connector.setListener(this);
        connector.connect();
    }

    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle(transInfo.getTransTitle());
        status = findViewById(getId("cashier_payment_status"));
        rows = findViewById(getId("cashier_payment_rows"));
        done = findViewById(getId("cashier_payment_done"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        status.setText("正在连接刷卡器...");
        showRows(transInfo.getConfirmInfo());
    }

    private void showRows(List<ResultItem> items) {
        rows.removeAllViews();
        // Each ResultItem becomes a plain TextView showing its toString.
        for (ResultItem item : items) {
            TextView row = new TextView(this);
            row.setText(item.toString());
            rows.addView(row);
        }
    }

    @Override
    public void notifyFinish() {
        finish();
    }

    @Override
    public void onConnectionState(DeviceConnector.ConnectionState state) {
        // Only the audio and bluetooth sign-up success states start swiping. Every other state
        // leaves the page showing the connecting message.
        if (state == DeviceConnector.ConnectionState.SIGN_UP_SUCCESS_AUDIO
                || state == DeviceConnector.ConnectionState.SIGN_UP_SUCCESS_BLUETOOTH) {
            status.setText("请刷卡");
            startSwiper();
        }
    }

    @Override
    public void swipeTypeValidated() {
    }

    /**
     * 刷卡器已连好: 把它的刷卡数据交给 startPayment, 由子类自己读卡
     */
    protected void startSwiper() {
        // No card or PIN is read here; the data object is passed on as SwiperManager holds it.
        startPayment(SwiperManager.getInstance(this).getTransactionData());
    }

    /**
     * 带着刷卡数据请求交易 (子类)
     */
    public void startPayment(SwiperInfo swiperInfo) {
    }

    /**
     * This returns whatever TaskRegistry.startThread returns for the key; callers here ignore the
     * value.
     */
    protected boolean runOnBackThread(String key, Runnable task) {
        return TaskRegistry.startThread(key, task);
    }

    /**
     * 显示消息, 确认后离开本页 (任何线程都可调用)
     */
    protected void showMessageAndExit(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(message);
                // The dialog from createDialogWithMessage is not cancelable, so only its button
                // closes it and leaves the page.
                CustomDialog dialog = DialogCreator.createDialogWithMessage(me, message);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // Showing a dialog for an activity that is already finishing would fail, so the
                // dialog is skipped in that case.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * 交易已有结果 (transInfo.resultCode 1 成功): 显示结果行并报告给调用方 (任何线程都可调用)
     */
    protected void handTransResult() {
        hideProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any code other than 1 counts as failure. For example, the 0 set by
                // TradePaymentActivity on an exception shows the type name followed by "失败:
                // 当前网络不佳".
                if (transInfo.getResultCode() == 1) {
                    status.setText(transInfo.getTransTypeName() + "成功");
                    showRows(transInfo.getResultInfo());
                    fenvetixPayment.notifySucceed(transInfo.getOrderId());
                } else {
                    status.setText(transInfo.getTransTypeName() + "失败: " + transInfo.errMsg);
                    fenvetixPayment.notifyFailed(transInfo.getOrderId(), transInfo.errMsg);
                }
                // The done button appears only once a result is shown, and tapping it finishes the
                // page.
                done.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        connector.stop();
        super.onDestroy();
    }

    /**
     * 刷卡再输密码, 然后 startPayment
     */
    protected class SwiperHandler {
        /**
         * The work runs under the "swiping" task key. The steps are ordered: initialize, read the
         * card for the amount, prompt, then read the PIN. Any exception in them shows its message
         * and leaves the page without calling startPayment.
         */
        public void startSwiping(final String amount) {
            runOnBackThread("swiping", new Runnable() {
                @Override
                public void run() {
                    SwiperInfo info = SwiperManager.getInstance(me).getTransactionData();
                    try {
                        info.initialize();
                        info.readCard(amount);
                        // showStatus posts to the main thread, because this code runs on the
                        // background thread.
                        showStatus("请输入密码");
                        info.readPin();
                    } catch (Exception e) {
                        showMessageAndExit(e.getMessage());
                        return;
                    }
                    // The card number is stored before startPayment, so result rows built from
                    // transInfo can show it, as the balance query does in masked form.
                    transInfo.setPaymentCardNo(info.getCardNumber());
                    startPayment(info);
                }
            });
        }
    }

    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }
}
