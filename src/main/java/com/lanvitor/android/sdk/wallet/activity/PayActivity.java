/*
 * Payment screen that takes a PayPrepareInfo from the Intent, shows the payable amount and a list
 * of payment channels, and sends the user through the chosen channel. onCreate and onNewIntent
 * both store the prepare info in the shared PaymentInfo singleton, with purpose PURPOSE_PAY,
 * before building views. initView creates the adapter. Whenever the selection changes, the adapter
 * triggers refreshFee, which asks the server for the fee and payable amount and re-enables submit.
 * Submit dispatches on the selected channel id to PayUtils, the recharge screen or a wallet
 * password dialog. Results come back as EventBus messages, through the cashier listener, or as a
 * local broadcast that closes the screen. The EventBus and broadcast registrations made in
 * onCreate are undone in onDestroy.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.adapter.PayMethodAdapter;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PasswordListener;
import com.lanvitor.android.sdk.wallet.fragment.ChargeFragment;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.PreferenceUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.PayMethodChangeListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.CalcFeeResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity2 implements View.OnClickListener{
    /**
     * Disabled while a fee request is in flight or after one fails. It is re-enabled only when a
     * fee result arrives.
     */
    private View submitButton;

    private PayMethodAdapter payMethodAdapter;

    private PayPrepareInfo prepareInfo;
    /**
     * 请求码,可能为空
     */
    private Integer requestCode;

    private TextView payableAmountText;
    private TextView feeTipText;
    /**
     * 整个元素的根视图
     */
    private View rootView;
    /**
     * The last wallet password dialog created by showWalletPayDialog. Event 101 dismisses it if it
     * is showing.
     */
    MyDialog payDialog;

    /**
     * 进入方法
     */
    public static void start(Context context,PayPrepareInfo info){
        // Overload that launches without a request code, so the activity's requestCode stays null.
        start(context,info,null);
    }

    public static void start(Context context, PayPrepareInfo info, Integer requestCode) {
        // Null info launches nothing and gives the caller no feedback.
        if(info == null){
            return;
        }
        Intent intent = new Intent(context,PayActivity.class)
                .putExtra("pay_prepare",info);
        // The extra is added only when a code is given, which lets readRequestCode tell "no code"
        // apart from 0 by using hasExtra.
        if(requestCode != null){
            intent.putExtra("request_code",requestCode.intValue());
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity))intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_pay);
        Intent intent = getIntent();
        prepareInfo = (PayPrepareInfo) intent.getSerializableExtra("pay_prepare");
        // Read before the null check, so requestCode is set even when the screen finishes
        // immediately.
        readRequestCode(intent);
        if(prepareInfo == null){
            finish();
            return;
        }
        // The same prepareInfo object is handed to the shared singleton. The recharge branch in
        // handlePayMethod reads the amount back from it, and the fee step writes fee values onto
        // this object.
        PaymentInfo paymentInfo = PaymentInfo.getInstance();
        paymentInfo.setPurpose(PaymentInfo.PURPOSE_PAY);
        paymentInfo.setPayPrepareInfo(prepareInfo);
        initView();
        EventBus.getDefault().register(this);
        // On recreation the fragment manager restores ChargeFragment under its tag, so it is added
        // only when no fragment with that tag exists, which avoids a second copy.
        if(getSupportFragmentManager().findFragmentByTag(ChargeFragment.class.getName())==null){
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(ChargeFragment.newInstance(true),ChargeFragment.class.getName())
                    .commit();
        }
        // 注册结果获取广播
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,new IntentFilter("sdk.wallet.pay.result"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without prepare info keeps the current data and views. Even so, the request
        // code is replaced by the new intent's value, or by null.
        PayPrepareInfo info = (PayPrepareInfo) intent.getSerializableExtra("pay_prepare");
        readRequestCode(intent);
        if(info != null){
            this.prepareInfo = info;
            PaymentInfo paymentInfo = PaymentInfo.getInstance();
            paymentInfo.setPurpose(PaymentInfo.PURPOSE_PAY);
            paymentInfo.setPayPrepareInfo(prepareInfo);
            initView();
        }
    }

    private void readRequestCode(Intent intent) {
        if(intent.hasExtra("request_code")){
            // The default of 0 is never used, because hasExtra has just confirmed the key is
            // present.
            requestCode = Integer.valueOf(intent.getIntExtra("request_code", 0));
        }
        else{
            requestCode = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate. If onCreate finished early because prepareInfo
        // was null, neither registration happened.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    private void initView(){
        payableAmountText = (TextView) findView(WalletResources.id.payable_amount_tv);
        feeTipText = (TextView) findView(WalletResources.id.fee_tip_tv);
        submitButton = findView(WalletResources.id.tv_submit);
        submitButton.setOnClickListener(this);
        rootView = findViewById(WalletResources.id.root);
        findViewById(WalletResources.id.iv_cancel).setOnClickListener(this);
        findViewById(WalletResources.id.tv_agreement).setOnClickListener(this);


        final ImageView adImageView = (ImageView) findViewById(WalletResources.id.offline_recharge_ad_img);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adChannel is read at click time, so the link follows the latest ad channel the
                // adapter reported. With no channel or an empty link, the click does nothing.
                if (adChannel != null && !TextUtils.isEmpty(adChannel.linkUrl)) {
                    Router.open(v.getContext(), adChannel.linkUrl);
                }
            }
        });
        // The adapter gets the business code and the "payment" scene. The first listener refetches
        // the fee on every selection change, and the second receives the ad channel.
        payMethodAdapter = new PayMethodAdapter(prepareInfo.getBusiness_code(), "payment", new PayMethodChangeListener<PayMethodInfo>() {
            @Override
            public void onChanged(PayMethodInfo oldItem, PayMethodInfo newItem) {
                refreshFee();
            }
        }, new PayMethodChangeListener<PayMethodListDTO.ADChannel>() {
            @Override
            public void onChanged(PayMethodListDTO.ADChannel oldItem, PayMethodListDTO.ADChannel newItem) {
                adChannel = newItem;
                // A null channel leaves the ad image as it was. Only a non-null channel shows or
                // hides it, and the picture is loaded only when its URL is non-empty.
                if (adChannel != null) {
                    if (adChannel.isShowAd()) {
                        adImageView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(adChannel.picUrl)) {
                            ImageLoaderHelper.display(adImageView, adChannel.picUrl);
                        }
                    } else {
                        adImageView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The adapter balance starts at the full amount converted by MoneyUtils.parseToFen. It is
        // replaced by the server's payableFens once a fee result arrives.
        payMethodAdapter.setBalance(MoneyUtils.parseToFen(prepareInfo.getMoney_amount()));
        RecyclerView rvPay = (RecyclerView) findViewById(WalletResources.id.listView);
        rvPay.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvPay.setAdapter(payMethodAdapter);
        payableAmountText.setText(prepareInfo.getMoney_amount());

        // Fetches the fee for the adapter's initial selection. With nothing selected, refreshFee
        // returns early and submit keeps its current state.
        refreshFee();
    }

    /**
     * 刷新手续费
     */
    private void refreshFee(){
        final String fullAmount = prepareInfo.getMoney_amount();
        String channelCode = payMethodAdapter.getSelectedChannelName();
        // With no channel selected, the request is skipped and submit is left as it is.
        if(StringUtils.isEmpty(channelCode)){
            return;
        }
        // The fee is always requested for the original prepare amount, not for a previously
        // returned payable amount, so switching channels does not compound fees.
        long feeMount = MoneyUtils.parseToFen(fullAmount);
        // Kept disabled until the response arrives, so submit always waits for the fee of the
        // currently selected channel.
        submitButton.setEnabled(false);
        ApiClient.getApi().calculateFee(feeMount,channelCode,prepareInfo.getBusiness_code(),"payment")
                .enqueue(new Callback<StdResponse<CalcFeeResultDTO>>() {
                    @Override
                    public void onResponse(Call<StdResponse<CalcFeeResultDTO>> call, Response<StdResponse<CalcFeeResultDTO>> response) {
                        // A missing body or missing data is routed through onFailure with a null
                        // throwable. That shows the generic message and keeps submit disabled.
                        CalcFeeResultDTO result = response.body() == null ? null : response.body().getData();
                        if(result == null){
                            onFailure(call,null);
                            return ;
                        }
                        // Fee and real pay amount are stored on prepareInfo, the object handed to
                        // PaymentInfo, so later payment steps see the fee-adjusted values.
                        prepareInfo.setFee(MoneyUtils.toString(result.feeFens));
                        prepareInfo.setRealPayAmount(MoneyUtils.toString(result.payableFens));
                        payableAmountText.setText(MoneyUtils.toString(result.payableFens));
                        // A type of null or 0 shows no fee. Type 1 shows the fee as included in
                        // the amount. Any other type shows it as a separate fee, with feeFens
                        // formatted through MoneyUtils.toString in each case.
                        if(result.type == null || result.type == 0){
                            feeTipText.setText("免手续费");
                        }
                        else if (result.type == 1) {
                            feeTipText.setText(StringUtils.format("含手续费%s元",MoneyUtils.toString(result.feeFens)));
                        } else {
                            feeTipText.setText(StringUtils.format("手续费%s元",MoneyUtils.toString(result.feeFens)));
                        }
                        submitButton.setEnabled(true);
                        // The adapter balance becomes the payable amount returned by the server.
                        payMethodAdapter.setBalance(result.payableFens);
                    }

                    @Override
                    public void onFailure(Call<StdResponse<CalcFeeResultDTO>> call, Throwable t) {
                        ErrorHandler.showError(t,"网路异常,获取手续费失败");
                        submitButton.setEnabled(false);
                    }
                });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Fast repeated taps are dropped before any dispatch, so a double tap cannot start two
        // payments.
        if(ClickUtils.isFastDoubleClick(v))return;
        if(id == WalletResources.id.tv_submit){
            // saveSelection runs before handlePayMethod reads the selected method.
            payMethodAdapter.saveSelection();
            handlePayMethod();
        }
        else if(id == WalletResources.id.iv_cancel){
            onBackPressed();
        }

        else if (id == WalletResources.id.tv_agreement) {
            WebViewActivity.start(PayActivity.this, ApiUrls.chargeUrl);
        }
    }

    private void handlePayMethod() {
        final PayMethodInfo payMethod = payMethodAdapter.getSelectedPayMethod();
        // With no method selected, submit does nothing.
        if(payMethod == null){
            return ;
        }
        // Channel ids: 6 wallet balance with password, 5 recharge first, 3 and 4 return results
        // through the Fenvetix listener, 1 and 2 pay directly. Other ids do nothing.
        long channelId = payMethod.getIndexId();
        if(6L == channelId) {
            PreferenceUtils.setParam(this, "KEY_WALLET_ENTRANCE_AND_PAY", "WALLET_PAY");
            showWalletPayDialog();
        }
        else if(5L == channelId){
            // 跳转到充值界面进行充值
            PayOrRechargeActivity.start(this, MoneyUtils.parseToFen(PaymentInfo.getInstance().getPayPrepareInfo().getMoney_amount()),false,requestCode);
        }
        else if(2L == channelId){
            // Channels 1 and 2 pass no listener, so their results do not arrive through
            // paymentListener.
            PayUtils.payByChannel(this, "", payMethod, null,requestCode);
        }
        else if(3L == channelId || 4L == channelId){
            // 这两种渠道由拉卡拉回调通知结果
            PayUtils.payByChannel(this, "", payMethod, paymentListener,requestCode);
        }
        else if(1L == channelId){
            PayUtils.payByChannel(this, "", payMethod, null,requestCode);
        }
    }

    /**
     * Called by EventBus after registration in onCreate. Code 100 sets a pay password and then
     * shows the wallet dialog, 101 dismisses that dialog, and 102 shows it directly. Any other
     * code is ignored.
     */
    public void onEvent(Message msg){
        //验证支付密码--去设置
        if (msg.what == 100){
            verifyBeforePay();
        }
        //取消支付密码设置--取消
        else if (msg.what == 101){
            if (payDialog != null && payDialog.isShowing()){
                payDialog.dismiss();
            }
        }
        //展示钱包支付dialog
        else if(msg.what == 102){
            showWalletPayDialog();
        }
    }

    /**
     * 支付之前,设置支付密码
     */
    private void verifyBeforePay(){
        // The wallet dialog opens only from the success callback, that is, once the password has
        // been set.
        PayPasswordDialogs.showSetPayPasswordDialog(rootView, new PayPasswordDialogs.SuccessCallback() {
            @Override
            public void onSuccess() {
                showWalletPayDialog();
            }
        });
    }

    /**
     * 展示钱包支付dialog
     */
    public void showWalletPayDialog(){
        final PayMethodInfo payMethod = payMethodAdapter.getSelectedPayMethod();
        // These events can arrive whatever the selection, so the dialog is shown only when the
        // selected method is the wallet balance, id 6.
        if(payMethod == null || payMethod.getIndexId() !=6){
            return;
        }
        // A new dialog is created on every call and kept in payDialog, so event 101 dismisses the
        // most recent one.
        payDialog = new MyDialog(this,WalletResources.style.Alphadialog);
        payDialog.showPay(this,MyDialog.PayDialogType.WALLET_PAY,""+prepareInfo.getMoney_amount());
        payDialog.setResultListener(new PasswordListener() {
            @Override
            public void onPasswordVerified(String password) {
                // The verified password goes to PayUtils with no listener and the same requestCode
                // as the other channels.
                PayUtils.payByChannel(PayActivity.this,password,payMethod,null,requestCode);
            }
        });
    }

    /**
     * 拉卡拉支付
     */
    private final BusinessListener paymentListener = new BusinessListener() {
        @Override
        public void onBusinessSucceed(BusinessCode bCode, String result) {
            // A PARAM_VALIDATION success is ignored. ORDER_COLLECTION also closes the activity
            // flow before success is reported. Any other code only reports success.
            if(!BusinessCode.PARAM_VALIDATION.equals(bCode)){
                if (BusinessCode.ORDER_COLLECTION.equals(bCode)){
                    PaymentInfo.getInstance().closeActivityFlow();
                }
                PaymentInfo.getInstance().notifyAllPaymentIsSuccess(requestCode);

            }
        }
        @Override
        public void onBusinessFailed(BusinessCode bCode, String param, String result) {
            ToastUtils.show(result);
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
        }

        @Override
        public void onBusinessTimeout(BusinessCode bCode) {
            // A timeout is reported as a failure, not as a cancel.
            ToastUtils.show(Sdk.getConfig().getApplication().getString(WalletResources.string.opera_timeout));
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
        }

        @Override
        public void onInterrupted(BusinessCode bCode, int status, String message) {
            // An interrupt is reported as a cancel, unlike failures and timeouts, which are
            // reported as failed.
            ToastUtils.show(message);
            PaymentInfo.getInstance().notifyAllPaymentIsCanceled(requestCode);
        }
    };

    @Override
    public void onBackPressed() {
        // Closes with a fade-in and top-down exit animation, then reports a cancel with the
        // current requestCode.
        finish();
        overridePendingTransition(android.R.anim.fade_in, WalletResources.anim.out_top_down);
        PaymentInfo.getInstance().notifyAllPaymentIsCanceled(requestCode);
    }

    /**
     * 支付结果回调
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PaymentInfo info = (PaymentInfo) intent.getSerializableExtra("sdk.wallet.pay.info");
            // Only results whose purpose is PURPOSE_PAY close this screen, so a broadcast from
            // another flow leaves it open.
            if(info.getPurpose() != PaymentInfo.PURPOSE_PAY)return;
            finish();
        }
    };

    /**
     * 广告数据
     */
    private PayMethodListDTO.ADChannel adChannel;
}
