/*
 * Starts an Alipay payment on a background thread and reports the outcome on the handler's thread.
 * pay runs PayTask.pay off the caller's thread, then packs the raw result string and an optional
 * payment id into a Message posted to PayResultHandler. The handler parses the result, shows a
 * toast and tells PaymentInfo whether the payment succeeded, failed or was canceled, passing the
 * payment id back. The context is a static field shared by all instances and must be an Activity,
 * because pay casts it.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanvitor.android.sdk.wallet.api.model.AliPayResult;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.utils.ToastUtils;

/**
 * 使用支付宝参数在此调起支付
 */
public class AliPayHelper {
    /**
     * Static, so every instance's pay uses the context passed to the most recently constructed
     * helper.
     */
    private static Context context;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the helper; that thread must have one, and results are handled there.
     */
    private final PayResultHandler handler = new PayResultHandler();

    public AliPayHelper(Context context) {
        AliPayHelper.context = context;
    }

    public void pay(final String orderInfo, final Integer paymentId) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // arg1 flags whether arg2 carries a payment id, because Message ints cannot hold
                // null; the handler turns arg1 0 back into a null id.
                if (paymentId != null) {
                    msg.arg1 = 1;
                    msg.arg2 = paymentId;
                } else {
                    msg.arg1 = 0;
                }
                handler.sendMessage(msg);
            }
        };

        // 异步调用
        new Thread(payRunnable).start();
    }

    private static class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reverses the packing done in pay: a payment id of 7 travels as arg1 1, arg2 7 and
            // comes back as 7, while arg1 0 gives null.
            Integer paymentId = (msg.arg1 == 1) ? msg.arg2 : null;
            switch (msg.what) {
                case 1:
                    AliPayResult payResult = new AliPayResult((String) msg.obj);

                    // 获取交易状态码，具体状态码含义请参考接口文档
                    //   同步返回需要验证的信息
                    payResult.getResult();
                    //   同步返回的交易状态码
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        PaymentInfo.getInstance().notifyAllPaymentIsSuccess(paymentId);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show("支付结果确认中");
                            PaymentInfo.getInstance().notifyAllPaymentIsFailed(paymentId);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // "6001"代表用户中途取消
                            ToastUtils.show("用户中途取消");
                            PaymentInfo.getInstance().notifyAllPaymentIsCanceled(paymentId);
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            // "6002"代表网络连接出错
                            ToastUtils.show("网路链接错误");
                            PaymentInfo.getInstance().notifyAllPaymentIsFailed(paymentId);
                        } else {
                            // 其它值判断为支付失败
                            ToastUtils.show("支付失败");
                            PaymentInfo.getInstance().notifyAllPaymentIsFailed(paymentId);
                        }
                    }
                    break;
                case 2:
                    ToastUtils.show("检查结果为：" + msg.obj);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
