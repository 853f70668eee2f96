/*
 * Runs a collection payment once the swiper has read a card. startSwiper asks the swiper for the
 * transaction amount. startPayment sends the order fields, device info and swiper data to the API
 * on a background thread. It copies the result code, message and any JSON result into the shared
 * transInfo before handTransResult runs.
 */
package com.fenvetix.cashier.ui.phone.collection;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.swiper.SwiperInfo;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;

import org.json.JSONObject;

public class CollectionPaymentActivity extends CommonPaymentActivity {

    @Override
    public void startPayment(final SwiperInfo swiperInfo) {
        runOnBackThread("PaymentForCallPayment",new Runnable() {
            @Override
            public void run() {
                try {
                    // The progress dialog is shown from inside the background runnable, before the
                    // blocking request call.
                    showProgressDialog("请求交易");
                    ResponseResult responseResult = ApiClient.getInstance().request("0", "", "", "", transInfo.getOrderId(), transInfo.getChannelCode(), transInfo.getAmount(), "", transInfo.getMerNo(), StringUtils.getDeviceInfo(me), transInfo.getFenvetixOrderId(), swiperInfo);
                    transInfo.resultCode = responseResult.resultStatus();
                    transInfo.errMsg = responseResult.message;

                    if (responseResult.data instanceof JSONObject)
                        transInfo.unpackTransResult((JSONObject) responseResult.data);
                } catch (Exception e) {
                    StringUtils.logException(e);
                    // A thrown exception sets resultCode to 0, and the finally block still calls
                    // handTransResult, so the result step runs on both success and failure.
                    transInfo.resultCode = 0;
                } finally {
                    handTransResult();
                }
            }
        });
    }

    @Override
    protected void startSwiper() {
        swiperManagerHandler.startSwiping(transInfo.getAmount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
