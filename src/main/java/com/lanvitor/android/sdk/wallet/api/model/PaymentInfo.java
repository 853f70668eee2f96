/*
 * Holds process-wide state for the payment in progress: the prepared order, unpaid amount,
 * purpose, channel, caller tags and the activities opened for the flow. getInstance lazily creates
 * the current object with double-checked locking, and setters fill it while the user pays. Each
 * notify method records the result, broadcasts this object locally and may fill a Router entry. It
 * then detaches the object, so the next getInstance starts fresh, while getLastPaymentInfo keeps
 * returning the finished one until removeLastPaymentInfo clears it.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletApi;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付前支付信息（用于多次支付查询支付状态）
 */
public class PaymentInfo implements Serializable {

    public static final String KEY_PAYMENT_INFO = "sdk.wallet.pay.info";
    public static final String PAY_RESULT_INTENT_ACTION = "sdk.wallet.pay.result";

    public static final int PAY_RESULT_SUCCESS = 1;
    public static final int PAY_RESULT_FAILED = 2;
    public static final int PAY_RESULT_CANCELED = 3;

    /**
     * 支付目的：直接支付
     */
    public static final int PURPOSE_PAY = 1;

    /**
     * 支付目的：充值到账户
     */
    public static final int PURPOSE_RECHARGE = 2;

    /**
     * volatile is needed for getInstance's double-checked locking, so a thread that reads outside
     * the lock sees a fully built object.
     */
    private volatile static PaymentInfo INSTANCE;
    private volatile static PaymentInfo LAST_PAYMENT_INFO;
    private PayPrepareInfo payPrepareInfo;
    //是否由H5创建
    private boolean isPaymentCreatedByH5;

    //未支付金额（分），默认为最大值
    private long unpaidAmountCent = Long.MAX_VALUE;

    /**
     * payResult is 0 until a notify method runs, and 0 matches none of the PAY_RESULT constants.
     */
    @PayResult
    private int payResult;
    @Purpose
    private int purpose = PURPOSE_RECHARGE;
    private long payChannel;
    private HashMap<String, Object> tagMap;
    /**
     * Weak references let finished activities be garbage-collected. transient keeps the list out
     * of Java serialization.
     */
    private final transient List<WeakReference<Activity>> mActivitiesInFlow = new ArrayList<>();

    @Nullable
    public static PaymentInfo getLastPaymentInfo() {
        return LAST_PAYMENT_INFO;
    }

    @Nullable
    public static PaymentInfo removeLastPaymentInfo() {
        PaymentInfo paymentInfo = LAST_PAYMENT_INFO;
        // The slot is emptied after reading, so later calls return null until another payment
        // finishes.
        LAST_PAYMENT_INFO = null;
        return paymentInfo;
    }

    public static PaymentInfo getInstance() {
        if (INSTANCE == null) {
            synchronized (PaymentInfo.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentInfo();
                }
            }
        }

        return INSTANCE;
    }

    private PaymentInfo() {}

    public PayPrepareInfo getPayPrepareInfo() {
        return payPrepareInfo;
    }

    public void setPayPrepareInfo(PayPrepareInfo payPrepareInfo) {
        this.payPrepareInfo = payPrepareInfo;
    }

    public boolean isSeparateOrderFinished() {
        // && binds tighter than ||. The order counts as finished when nothing is unpaid, or when
        // the result is success and the unpaid amount is at most the order amount. With the
        // default Long.MAX_VALUE the second test fails, so setUnpaidAmount must run first. A null
        // payPrepareInfo compares against "0".
        return unpaidAmountCent == 0 || payResult == PAY_RESULT_SUCCESS &&
                unpaidAmountCent <= MoneyUtils.parseToFen(payPrepareInfo == null ? "0" : payPrepareInfo.getMoney_amount() + "");
    }

    public void setUnpaidAmount(TradeRecords records) {
        // Replaces the default with the trade records' pending amount, converted by
        // MoneyUtils.parseToFen.
        unpaidAmountCent = MoneyUtils.parseToFen(records.getPending_amount());
    }

    public boolean isPaymentCreatedByH5() {
        return isPaymentCreatedByH5;
    }

    public void setPaymentCreatedByH5(boolean paymentCreatedByH5) {
        isPaymentCreatedByH5 = paymentCreatedByH5;
    }

    @Purpose
    public int getPurpose() {
        return purpose;
    }

    public void setPurpose(@Purpose int purpose) {
        this.purpose = purpose;
    }

    @PayResult
    public int getPayResult() {
        return payResult;
    }

    public long getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(long payChannel) {
        this.payChannel = payChannel;
    }

    public void setTag(Map<String, Object> tag) {
        // The map is copied, so later changes to the caller's map are not seen. A null argument
        // makes the HashMap constructor throw NullPointerException.
        this.tagMap = new HashMap<>(tag);
    }

    public Map<String, Object> getTag() {
        return tagMap;
    }


    public void putIntoFlow(Activity activity) {
        mActivitiesInFlow.add(new WeakReference<>(activity));
    }

    public void closeActivityFlow() {
        for (WeakReference<Activity> activityWeakReference : mActivitiesInFlow) {
            Activity activity = activityWeakReference.get();

            if (activity != null) {
                // Only activities still alive are finished, and cleared references are skipped.
                // The list is emptied afterwards, so each registered activity is finished at most
                // once.
                activity.finish();
            }
        }

        mActivitiesInFlow.clear();
    }

    public void notifyAllPaymentIsSuccess(@Nullable Integer entryId) {
        String tradeCode = payPrepareInfo == null ? null : payPrepareInfo.getOuter_trade_no();

        if (!TextUtils.isEmpty(tradeCode)) {
            // This call is fire-and-forget: its reply is only logged, and the success notification
            // below does not wait for it.
            WalletApi.getInstance().queryPaidInProcess(tradeCode, new AbstractRestClient.ResponseCallback() {
                @Override
                public void onFailure(ApiResponse response, Throwable t) {
                    if (response != null) {
                        Log.d("paidInProcess", response.toString());
                    }
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    if (response != null) {
                        Log.d("paidInProcess", response.toString());
                    }
                }
            });
        }

        notifyAllPaymentResult(PAY_RESULT_SUCCESS, entryId);
    }

    public void notifyAllPaymentIsCanceled(@Nullable Integer entryId) {
        notifyAllPaymentResult(PAY_RESULT_CANCELED, entryId);
    }

    public void notifyAllPaymentIsFailed(@Nullable Integer entryId) {
        notifyAllPaymentResult(PAY_RESULT_FAILED, entryId);
    }

    private void notifyAllPaymentResult(int payCode, @Nullable Integer entryId) {
        // payResult is set before broadcasting so that receivers reading getPayResult see the new
        // code.
        payResult = payCode;

        LocalBroadcastManager.getInstance(Sdk.getConfig().getApplication()).sendBroadcast(
                new Intent(PAY_RESULT_INTENT_ACTION).putExtra(KEY_PAYMENT_INFO, this));

        if (entryId != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("result", this);
            // This runs only when the caller gives an entry id. The map holds this object under
            // the key result.
            Router.fillEntry(entryId, data);
        }

        synchronized (PaymentInfo.class) {
            // Uses the same lock as getInstance so it cannot interleave with a creation. Later
            // getInstance calls build a new object.
            INSTANCE = null;
        }

        // Stored after detaching, so code that runs once the flow has ended can still read the
        // finished payment.
        LAST_PAYMENT_INFO = this;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PAY_RESULT_SUCCESS, PAY_RESULT_FAILED, PAY_RESULT_CANCELED})
    public @interface PayResult {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PURPOSE_PAY, PURPOSE_RECHARGE})
    public @interface Purpose {}

}
