/*
 * The default startSwiper is replaced so the card and PIN are read first, using
 * transInfo.getSwipeAmount(). One request is then sent through ApiClient on a background thread,
 * keyed by tradeType(). The response status and message go into transInfo, and JSON data is
 * unpacked by the transaction class itself. handTransResult always runs at the end, whether the
 * request returned or threw.
 */
package com.fenvetix.cashier.ui.phone;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.swiper.SwiperInfo;
import com.fenvetix.cashier.util.StringUtils;

import org.json.JSONObject;

/**
 * 刷卡后按交易的类型 (transInfo.getTradeType()) 请求交易: 余额查询, 手机充值, 信用卡还款, 撤销
 */
public class TradePaymentActivity extends CommonPaymentActivity {

    @Override
    protected void startSwiper() {
        swiperManagerHandler.startSwiping(transInfo.getSwipeAmount());
    }

    /**
     * Subclasses can override this to send a different function code from the one the transaction
     * reports.
     */
    protected String tradeType() {
        return transInfo.getTradeType();
    }

    @Override
    public void startPayment(final SwiperInfo swiperInfo) {
        runOnBackThread("TradePayment", new Runnable() {
            @Override
            public void run() {
                try {
                    showProgressDialog("请求交易");
                    // Empty strings fill the argument slots these transactions do not use.
                    ResponseResult result = ApiClient.getInstance().request(tradeType(),
                            transInfo.getTargetNo(), "", "", transInfo.getOrderId(), transInfo.getChannelCode(),
                            transInfo.getAmount(), "", transInfo.getMerNo(), StringUtils.getDeviceInfo(me),
                            transInfo.getFenvetixOrderId(), swiperInfo);
                    transInfo.resultCode = result.resultStatus();
                    transInfo.errMsg = result.message;
                    // Data of any other type, including null, is skipped, so no result fields are
                    // unpacked.
                    if (result.data instanceof JSONObject) {
                        transInfo.unpackTransResult((JSONObject) result.data);
                    }
                } catch (Exception e) {
                    StringUtils.logException(e);
                    transInfo.resultCode = 0;
                    transInfo.errMsg = "当前网络不佳";
                } finally {
                    // This sits in finally, so the page always shows a result and the caller is
                    // always notified.
                    handTransResult();
                }
            }
        });
    }
}
