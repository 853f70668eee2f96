/*
 * Recharge screen where the user enters an amount and picks a pay method. Each amount edit,
 * debounced 200 ms through RechargeHandler, or each method change calls fetchFee. fetchFee stores
 * feeResult, shows the payable-amount area and re-enables submit. Submitting routes the selected
 * method's index id to PayOrRechargeActivity, a third-party or bank payment call, or a wallet
 * password dialog. Results go either straight to PaymentInfo notifications or through
 * PayUtils.handlePayResult with businessListener. The static starters set extras that onCreate
 * reads once, and a local broadcast receiver finishes the screen when a successful payment result
 * arrives.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.adapter.PayMethodAdapter;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PasswordListener;
import com.lanvitor.android.sdk.wallet.fragment.ChargeFragment;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.PayMethodChangeListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseThirdPartyRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.CalcFeeResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class NewChargeMethodActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText amountEdit;
    private View submitButton;
    /**
     * Created in initView on the thread running onCreate, so delayed fee messages are handled on
     * that same thread.
     */
    private RechargeHandler handler;
    private String amount;
    private String businessCode;

    private String earnestMoneyAccountCode;
    private PayMethodAdapter channelAdapter;

    private ViewGroup payableAmountArea;
    private TextView indeedPayAmountView;
    private TextView feeView;
    private TextView feeChargedByView;
    /**
     * Last fee response; it stays null until the first response with a body. submitRecharge
     * refuses to pay while it is null.
     */
    CalcFeeResultDTO feeResult;
    /**
     * Integer rather than int so that null can mean the extra was absent; it is passed unchanged
     * to every PaymentInfo notification.
     */
    private Integer requestCode;
    /**
     * Receives outcomes from PayUtils.handlePayResult. Every outcome notifies PaymentInfo with
     * requestCode, and a RECHARGE success also opens the result screen with the typed amount.
     */
    private BusinessListener businessListener = new BusinessListener() {
        @Override
        public void onBusinessSucceed(BusinessCode code, String message) {
            if (BusinessCode.RECHARGE.equals(code)) {
                TransResultActivity.launch(NewChargeMethodActivity.this, "recharge", true, amountEdit.getText().toString());
            }
            PaymentInfo.getInstance().notifyAllPaymentIsSuccess(requestCode);
        }

        @Override
        public void onBusinessFailed(BusinessCode code, String orderID, String message) {
            ToastUtils.show(message);
            if (BusinessCode.MERCHANT_RECHARGE.equals(code)) {
                TransResultActivity.launch(NewChargeMethodActivity.this, "recharge", false, amountEdit.getText().toString());
            }
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
        }

        @Override
        public void onBusinessTimeout(BusinessCode code) {
            ToastUtils.show(getString(WalletResources.StringResources.opera_timeout));
            PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
        }

        @Override
        public void onInterrupted(BusinessCode code, int status, String message) {
            ToastUtils.show(message);
            PaymentInfo.getInstance().notifyAllPaymentIsCanceled(requestCode);
        }
    };

    private final int defaultRequestCode = 1;

    /**
     * Latest ad item reported by the adapter; the ad image click reads it.
     */
    private PayMethodListDTO.ADChannel adChannel;
    /**
     * Registered in onCreate for the local "sdk.wallet.pay.result" action; it finishes this screen
     * only when the broadcast PaymentInfo reports success.
     */
    private final BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PaymentInfo paymentInfo = (PaymentInfo) intent.getSerializableExtra("sdk.wallet.pay.info");
            if (paymentInfo.getPayResult() == PaymentInfo.PAY_RESULT_SUCCESS) {
                finish();
            }
        }
    };

    /**
     * 默认启动
     */
    public static void startDefault(@NonNull Context context) {
        // Launches with no amount, no request code, no earnest account code and the SDK's default
        // business code.
        startWithExtras(context, null, null, null, null);
    }


    /**
     * Optional extras are added only when present. In particular, request_code is omitted when
     * null, so readRequestCode can tell an absent code from 0. An empty or null business code is
     * replaced by WalletSdk's default.
     */
    public static void startWithExtras(@NonNull Context context, @Nullable String amount,
                                       @Nullable String businessCode, @Nullable Integer requestCode,
                                       @Nullable String earnestMoneyAccountCode) {
        Intent intent = new Intent(context, NewChargeMethodActivity.class);
        if (amount != null) {
            intent.putExtra("key_amount", amount);
        }

        // 业务码可以为null，若为null则使用默认业务码
        intent.putExtra("key_business_code", TextUtils.isEmpty(businessCode) ?
                WalletSdk.getInstance().getDefaultBusinessCode() : businessCode);
        intent.putExtra("earnest_money_account_code", earnestMoneyAccountCode);
        if (requestCode != null) {
            intent.putExtra("request_code", requestCode.intValue());
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void startWithEarnestAccount(@NonNull Context context,
                                               @NonNull String businessCode,
                                               @NonNull String earnestMoneyAccountCode,
                                               @Nullable Integer requestCode) {
        // Does nothing at all when either code is empty.
        if (!TextUtils.isEmpty(businessCode) && !TextUtils.isEmpty(earnestMoneyAccountCode)) {
            startWithExtras(context, null, businessCode, requestCode, earnestMoneyAccountCode);
        }
    }

    private void readRequestCode(Intent intent) {
        if (intent.hasExtra("request_code")) {
            // Only reached when the extra exists, so the fallback 0 is never the real result.
            requestCode = intent.getIntExtra("request_code", 0);
        } else {
            requestCode = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_charge_method);

        Intent intent = getIntent();
        amount = intent.getStringExtra("key_amount");
        businessCode = intent.getStringExtra("key_business_code");
        earnestMoneyAccountCode = intent.getStringExtra("earnest_money_account_code");

        readRequestCode(intent);

        // Without a business code, initView, the fragment and the receiver registration are all
        // skipped, leaving only the bare layout.
        if (TextUtils.isEmpty(businessCode)) {
            ToastUtils.show("未指定业务码，无法进行充值");
            return;
        }

        initView();

        // 初始化交易Fragment
        if (getSupportFragmentManager().findFragmentByTag(ChargeFragment.class.getName()) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(ChargeFragment.newInstance(true), ChargeFragment.class.getName())
                    .commit();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, new IntentFilter("sdk.wallet.pay.result"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    private void initView() {
        handler = new RechargeHandler();
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);
        submitButton = findViewById(WalletResources.Id.tv_submit);
        submitButton.setOnClickListener(this);
        findViewById(WalletResources.Id.tv_agreement).setOnClickListener(this);

        amountEdit = (EditText) findViewById(WalletResources.Id.et_amount);
        amountEdit.setText(amount);

        payableAmountArea = (ViewGroup) findViewById(WalletResources.Id.payable_amount_area);
        indeedPayAmountView = (TextView) findViewById(WalletResources.Id.tv_indeed_pay_amount);
        feeView = (TextView) findViewById(WalletResources.Id.tv_fee);
        feeChargedByView = (TextView) findViewById(WalletResources.Id.tv_fee_charged_by);


        final ImageView adImageView = (ImageView) findViewById(WalletResources.Id.offline_recharge_ad_img);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adChannel != null && !TextUtils.isEmpty(adChannel.linkUrl)) {
                    Router.open(v.getContext(), adChannel.linkUrl);
                }
            }
        });

        // The first listener refetches the fee whenever the selected method changes. The second
        // shows or hides the ad image from the new ad item and leaves visibility unchanged when
        // that item is null.
        channelAdapter = new PayMethodAdapter(businessCode, "recharge", new PayMethodChangeListener<PayMethodInfo>() {
            @Override
            public void onChanged(PayMethodInfo oldPayMethod, PayMethodInfo newPayMethod) {
                fetchFee(amountEdit.getText().toString(), channelAdapter.getSelectedPayMethod());
            }
        }, new PayMethodChangeListener<PayMethodListDTO.ADChannel>() {
            @Override
            public void onChanged(PayMethodListDTO.ADChannel oldItem, PayMethodListDTO.ADChannel newItem) {
                adChannel = newItem;
                if (NewChargeMethodActivity.this.adChannel != null) {
                    if (NewChargeMethodActivity.this.adChannel.isShowAd()) {
                        adImageView.setVisibility(View.VISIBLE);
                        // The image stays visible without loading a picture when picUrl is empty.
                        if (!TextUtils.isEmpty(NewChargeMethodActivity.this.adChannel.picUrl)) {
                            ImageLoaderHelper.display(adImageView, adChannel.picUrl);
                        }
                    } else {
                        adImageView.setVisibility(View.GONE);
                    }
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(WalletResources.Id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(channelAdapter);

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank, zero or unparseable amount, or no selected method, hides the fee area,
                // disables submit and skips the fee request.
                String amountStr = amountEdit.getText().toString().trim();
                if (StringUtils.isBlank(amountStr) || channelAdapter.getSelectedPayMethod() == null ||
                        isZeroAmount(amountStr)) {
                    hidePayableArea();
                    submitButton.setEnabled(false);
                    return;
                }

                // Debounce: each edit cancels the pending message, so typing "1", "10" and "100"
                // within 200 ms triggers one fee request, for "100".
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 200);
            }
        });
    }

    /**
     * Unparseable text counts as zero, so "." and "0.00" both return true and keep submit
     * disabled.
     */
    private static boolean isZeroAmount(String amountStr) {
        try {
            return Double.parseDouble(amountStr) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private void hidePayableArea() {
        payableAmountArea.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastDoubleClick(v)) {
            int id = v.getId();
            if (id == WalletResources.Id.iv_cancel) {
                finish();
            } else if (id == WalletResources.Id.tv_submit) {
                // The selection is saved before submitting, whatever the outcome of
                // submitRecharge.
                channelAdapter.saveSelection();
                submitRecharge();
            } else if (id == WalletResources.Id.tv_agreement) {
                WebViewActivity.start(this, ApiUrls.chargeUrl);
            }
        }
    }

    private void submitRecharge() {
        PayMethodInfo payment = channelAdapter.getSelectedPayMethod();
        if (payment == null) {
            return;
        }
        String amountStr = amountEdit.getText().toString();
        // The amount converted by MoneyUtils.parseToFen must be positive.
        if (MoneyUtils.parseToFen(amountStr) <= 0) {
            ToastUtils.show("请输入正确的充值金额");
            return;
        }

        // Without a fee result, this starts a fetch and asks the user to retry instead of paying.
        if (feeResult == null) {
            fetchFee(amountStr, payment);
            ToastUtils.show("正在获取手续费，请稍后重试");
            return;
        }

        // Routing by index id: 5 opens PayOrRechargeActivity with parseToFen(amount) plus
        // feeResult.feeFens; 1 to 4 go through startPayment without a password; 6, marked in the
        // code as wallet payment, needs an earnest account code and opens the password dialog; any
        // other id gets the unsupported-method toast.
        long indexId = payment.getIndexId();
        if (indexId == 5) {
            PayOrRechargeActivity.start(this, MoneyUtils.parseToFen(amountStr) + feeResult.feeFens, true, requestCode);
        } else if (3 == indexId || 4 == indexId) {
            startPayment(amountStr, payment);
        } else if (indexId == 2) {
            startPayment(amountStr, payment);
        } else if (indexId == 1) {
            startPayment(amountStr, payment);
        } else if (indexId == 6 && !TextUtils.isEmpty(earnestMoneyAccountCode)) {  //钱包支付
            showWalletPayDialog(amountStr, payment);
        } else {
            ToastUtils.show("暂不支持该支付方式，请升级app");
        }
    }


    /**
     * Shows the wallet pay dialog for the amount and forwards the verified password to
     * payThirdParty.
     */
    public void showWalletPayDialog(final String amount, final PayMethodInfo paymentInfo) {
        MyDialog dialog = new MyDialog(this, WalletResources.StyleResources.Alphadialog);
        dialog.showPay(this, MyDialog.PayDialogType.WALLET_PAY, amount);
        dialog.setResultListener(new PasswordListener() {
            @Override
            public void onPasswordVerified(String pwd) {
                payThirdParty(amount, paymentInfo, pwd);
            }
        });

    }


    /**
     * Handles only message 1, the debounced fee request; any other message code throws.
     */
    private class RechargeHandler extends Handler {

        RechargeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String amountStr = amountEdit.getText().toString();
                    // The text is checked again when the message fires, because it may have
                    // changed during the delay.
                    if (StringUtils.isBlank(amountStr) || channelAdapter.getSelectedPayMethod() == null) {
                        return;
                    }
                    fetchFee(amountEdit.getText().toString(), channelAdapter.getSelectedPayMethod());
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Disables submit until a response arrives. A body with data re-enables it: a positive fee
     * shows the payable total, fee and tip, and a zero fee hides the area. A null body clears
     * feeResult and leaves submit disabled. A network failure keeps submit disabled and leaves
     * feeResult as it was.
     */
    private void fetchFee(String amount, final PayMethodInfo paymentInfo) {

        submitButton.setEnabled(false);
        ApiClient.getApi().calculateFee(MoneyUtils.parseToFen(amount), paymentInfo.getChannelName(),
                businessCode, "recharge").enqueue(new Callback<StdResponse<CalcFeeResultDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<CalcFeeResultDTO>> call, Response<StdResponse<CalcFeeResultDTO>> response) {
                StdResponse<CalcFeeResultDTO> body = response.body();
                if (body == null) {
                    feeResult = null;
                    ToastUtils.show("网路异常,获取手续费失败");
                    return;
                }
                feeResult = body.getData();
                if (feeResult != null) {
                    if (feeResult.feeFens > 0) {

                        payableAmountArea.setVisibility(View.VISIBLE);
                        indeedPayAmountView.setText(MoneyUtils.toString(feeResult.payableFens));
                        feeView.setText(StringUtils.format("含手续费%s元", MoneyUtils.toString(feeResult.feeFens)));
                        feeChargedByView.setText("(" + feeResult.tip + ")");
                    } else {
                        payableAmountArea.setVisibility(View.GONE);
                    }
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<StdResponse<CalcFeeResultDTO>> call, Throwable t) {
                submitButton.setEnabled(false);
                ErrorHandler.showError(t, "网路异常,获取手续费失败");

            }
        });
    }

    /**
     * Without an earnest account code, this recharges through rechargeByThirdParty and ignores the
     * password. With one, it builds a bank payment call through PayUtils that carries the
     * password, which is null when called from startPayment.
     */
    private void payThirdParty(final String amount, final PayMethodInfo paymentInfo, String password) {

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Call<StdResponse<ThirdPartyPaymentResultDTO>> call = TextUtils.isEmpty(earnestMoneyAccountCode) ?
                ApiClient.getApi()
                        .rechargeByThirdParty(new RechargeUseThirdPartyRequestData(
                                MoneyUtils.parseToFen(amount), paymentInfo.getChannelName(), businessCode)) :
                PayUtils.createBankPaymentCall(MoneyUtils.parseToFen(amount), paymentInfo.getChannelName(), businessCode,
                        earnestMoneyAccountCode, password);

        call.enqueue(new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {

            @Override
            public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                loadingDialog.dismiss();
                StdResponse<ThirdPartyPaymentResultDTO> body = response.body();
                ThirdPartyPaymentResultDTO resultDTO = body == null ? null : body.getData();
                // Index 6 skips handlePayResult: pay_ok decides success or failure, and the
                // channel is then recorded as 6.
                if (paymentInfo.getIndexId() == 6) { // 钱包支付
                    if (resultDTO != null && resultDTO.pay_ok) {
                        PaymentInfo.getInstance().notifyAllPaymentIsSuccess(requestCode);
                    } else {
                        PaymentInfo.getInstance().notifyAllPaymentIsFailed(requestCode);
                    }
                    PaymentInfo.getInstance().setPayChannel(6L);
                } else if (resultDTO == null) {
                    // A missing result for other methods reuses the failure path, with a null
                    // throwable, to show the recharge-failed error.
                    onFailure(call, null);
                } else {
                    PayUtils.handlePayResult(NewChargeMethodActivity.this, paymentInfo, resultDTO, requestCode,
                            businessListener);
                }

            }

            @Override
            public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable t) {
                loadingDialog.dismiss();
                ErrorHandler.showError(t, "充值失败");
            }
        });

    }

    /**
     * Payment path for methods that need no password.
     */
    public void startPayment(final String amount, final PayMethodInfo paymentInfo) {
        payThirdParty(amount, paymentInfo, null);
    }


}
