/*
 * Runs a remittance payment once the base payment screen hands over a SwiperInfo. The steps are a
 * per-transaction limit check, an optional large-amount service query, a price and fee query, and
 * finally card and PIN reading with the submit. Each step runs on a worker thread and calls the
 * next step directly, so the chain after checkAmountLimitInfo stays off the UI thread.
 * remittanceTransInfo, read from the trans_info extra in onCreate, carries amounts and server
 * identifiers from step to step. A run ends in showMessageAndExit, the large-amount dialog, or
 * handTransResult with an error text and result code stored on remittanceTransInfo.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.alarm.api.TransactionService;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.alarm.RemittanceService;
import com.fenvetix.cashier.alarm.TransErrorHandler;
import com.fenvetix.cashier.swiper.SwiperInfo;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 汇款支付界面
 *
 */
public class RemittancePaymentActivity extends CommonPaymentActivity {

    /**
     * 汇款交易信息
     */
    private RemittanceTransInfo remittanceTransInfo;
    /**
     * 汇款卡有效信息
     */
    private SwiperInfo swiperInfo;

    /**
     * 大额业务开通
     */
    private final int OPEN_BIG_AMOUNT_DIALOG = 13;
    /**
     * 网络异常
     */
    private final int NETWORK_WORKS_BAD = 14;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remittanceTransInfo is read once here, and every later step uses it without a null
        // check.
        remittanceTransInfo = (RemittanceTransInfo) getIntent().getSerializableExtra("trans_info");
    }

    @Override
    public void startPayment(final SwiperInfo swiperInfo) {
        // The SwiperInfo is kept for the final submit step, and the chain starts with the limit
        // check.
        this.swiperInfo = swiperInfo;
        checkAmountLimitInfo();
    }

    private void checkAmountLimitInfo() {
        // TaskRegistry starts the check on a named background thread. The progress dialog opened
        // first stays up across the following steps until one of them hides it.
        TaskRegistry.startThread("zkhkktdecxdezzje", new Runnable() {
            @Override
            public void run() {
                try {
                    showProgressDialog(null);
                    // Fetches dictionary entry DEZZXE0 / 0001. Only the first element of the
                    // returned array is read.
                    ResponseResult response = ApiClient.getInstance().request(
                            "DEZZXE0", "0001"
                    );
                    if (response.code.equals("0000")) {
                        JSONArray jsonArray = (JSONArray) response.data;
                        String dictValue = jsonArray.getJSONObject(0).getString("dictValue");
                        // An empty or literal "null" value ends the chain here and is reported as
                        // a poor network, closing the screen.
                        if (!StringUtils.isEmpty(dictValue)
                                && !"null".equals(dictValue)) {
                            // The value is split on the bar character, and the part after the
                            // first bar is the limit. A value without a bar makes split[1] throw,
                            // and the catch then reports a poor network.
                            String[] split = dictValue.split("\\|");
                            String amountLimitUsertype = split[0];
                            String amountLimit = split[1];
                            double limit = Double.parseDouble(StringUtils.normalizeAmount(amountLimit));
                            double currentTransAmount = Double.parseDouble(remittanceTransInfo.getAmount());
                            // The comparison is strict. If the limit parses to 5000, an amount of
                            // 6000 triggers the large-amount query, while exactly 5000 goes
                            // straight to the price query.
                            if (currentTransAmount > limit) {
                                //当前的单笔转账金额已超过限额,请申请开通大额服务获取更高转账限额!
                                queryBigAmountBusiness();
                            } else {
                                queryRemittanceData();
                            }
                        } else {
                            hideProgressDialog();
                            showMessageAndExit("当前网络不佳");
                        }
                    } else {
                        // A non-success response closes the screen with the server's own message.
                        hideProgressDialog();
                        showMessageAndExit(response.message);
                    }
                } catch (Exception e) {
                    // Any exception here ends the same way: the progress dialog closes and the
                    // screen exits with the poor-network text. This covers data that is not a
                    // JSONArray and a missing dictValue key.
                    hideProgressDialog();
                    showMessageAndExit("当前网络不佳");
                    exceptionFilter(e);
                }
            }
        });
    }

    private void queryRemittanceData() {
        // Runs on its own new thread even when started from another worker. On success it calls
        // postRemittanceData directly, so the submit also runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemittanceService service = RemittanceService.getInstance();
                    String phoneNum = remittanceTransInfo.getPhoneNum();
                    String addition = remittanceTransInfo.getAddition();

                    ResponseResult response =
                            service.sendRemittance(
                                    AppConfig.merchant.merchantId,
                                    remittanceTransInfo.getCardNumber(),
                                    remittanceTransInfo.getName(),
                                    remittanceTransInfo.getBankName(),
                                    //开户行代码
                                    remittanceTransInfo.getBankCode(),
                                    remittanceTransInfo.getBankCode(),
                                    remittanceTransInfo.getBankName(),
                                    remittanceTransInfo.getAmount(),
                                    phoneNum,
                                    remittanceTransInfo.getTranType(),
                                    addition,
                                    "FENVETIX",
                                    AppConfig.merchant.terminalId,
                                    "",
                                    swiperInfo
                            );
                    String code = response.code;
                    Object data = response.data;
                    String msg = response.message;
                    // Only code 0000 continues, and only when data is a JSONObject. Any other code
                    // hides the progress dialog and exits with the server message.
                    if (code.equals("0000")) {
                        if (data instanceof JSONObject) {
                            // price and fee are stored formatted by StringUtils.formatAmount, and
                            // sid, billno and orderId are kept for the submit. getString throws on
                            // a missing key, which leads to the catch, while optString leaves
                            // orderId empty instead.
                            JSONObject dataJson = (JSONObject) data;
                            //汇款价格
                            remittanceTransInfo
                                    .setPrice(StringUtils.formatAmount(dataJson.getString("price")));
                            //手续费
                            remittanceTransInfo
                                    .setHandlingCharge(StringUtils.formatAmount(dataJson.getString("fee")));
                            //sid
                            remittanceTransInfo.setSidCode(dataJson.getString("sid"));
                            //定单号
                            remittanceTransInfo.setBillNo(dataJson.getString("billno"));
                            remittanceTransInfo.setRemOrder(dataJson.optString("orderId"));
                            postRemittanceData();
                        }
                    } else {
                        hideProgressDialog();
                        showMessageAndExit(response.message);
                    }
                } catch (Exception e) {
                    // The exception is logged, and the screen exits with the poor-network text.
                    StringUtils.logException(e);
                    showMessageAndExit("当前网络不佳");
                    hideProgressDialog();
                }
            }
        }
        ).start();
    }

    /**
     * 大额开通查询
     */
    private void queryBigAmountBusiness() {
        TaskRegistry.startThread("zkhkktdequerybigamountbusiness", new Runnable() {
            @Override
            public void run() {
                try {
                    // Queries M50030 for this merchant and terminal.
                    ResponseResult result = TransactionService.getInstance().query(
                            "M50030",
                            AppConfig.merchant.merchantId,
                            "FENVETIX",
                            AppConfig.merchant.terminalId,
                            "", "0"
                    );
                    String message = result.message;
                    if (result.code.equals("0000")) {
                        JSONObject jsonObject = (JSONObject) result.data;
                        String info = jsonObject.getString("info");
                        // A non-empty info other than the text null lets the payment continue at
                        // the price query. Otherwise the large-amount dialog is offered.
                        if (!StringUtils.isEmpty(info)
                                && !"null".equals(info)) {
                            /**查询汇款的数据**/
                            queryRemittanceData();
                        } else {
                            hideProgressDialog();
                            // The dialog has to be built on the UI thread, so runOnUiThread is
                            // used from this worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //当前的单笔转账金额已超过限额,请申请开通大额服务获取更高转账限额!
                                    showOpenBigAmountBusiness();
                                }
                            });
                        }
                    } else {
                        hideProgressDialog();
                        showMessageAndExit(message);
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    showMessageAndExit("当前网络不佳");
                    exceptionFilter(e);
                }
            }
        });
    }

    /**
     * 提交汇款数据
     */
    private void postRemittanceData() {
        // isShown marks outcomes already presented by a dialog or by TransErrorHandler. While it
        // stays false, the finally block passes errMsg and resultCode to handTransResult.
        boolean isShown = false;
        // If the code is 0000 but data is not a JSONObject, errMsg keeps this default, and
        // resultCode still comes from the response.
        String errMsg = "未知";
        int resultCode = -1;
        try {
            RemittanceService service = RemittanceService.getInstance();
            // The reader is initialized, then the card and the PIN are read in that order before
            // the submit. The card number read is saved on remittanceTransInfo.
            swiperInfo.initialize();
            swiperInfo.readCard();
            swiperInfo.readPin();

            remittanceTransInfo.setPaymentCardNo(swiperInfo.getCardNumber());
            // The fee stored formatted by queryRemittanceData is converted with
            // StringUtils.parseAmount before it goes into the request.
            ResponseResult response =
                    service.submitRemittance(
                            AppConfig.merchant.merchantId,
                            remittanceTransInfo.getSidCode(),
                            remittanceTransInfo.getBillNo(),
                            remittanceTransInfo.getAmount(),
                            "1",
                            "",
                            remittanceTransInfo.getRemOrder(),
                            StringUtils.parseAmount(remittanceTransInfo.getHandlingCharge()),//手续费
                            "",
                            AppConfig.merchant.terminalId,
                            "",
                            swiperInfo);
            String code = response.code;
            // On success, the result fields are unpacked into remittanceTransInfo, and the updated
            // object is put back into this Activity's Intent under trans_info.
            if (code.equals("0000")) {
                if (response.data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) response.data;
                    String recordNumber = jsonObject.getString("pan");
                    remittanceTransInfo.unpackTransResult(jsonObject);
                    errMsg = response.message;
                    getIntent().putExtra("trans_info", remittanceTransInfo);
                }
            } else if (code.equals("00E")) {
                //提示开通大额业务
                defaultHandler.sendEmptyMessage(OPEN_BIG_AMOUNT_DIALOG);
                // Code 00E posts OPEN_BIG_AMOUNT_DIALOG so the dialog appears through the handler
                // rather than this worker thread. isShown then skips handTransResult.
                isShown = true;
            } else if (TransErrorHandler.handle(this, response)) {
                isShown = true;
            } else {
                errMsg = response.message;
            }
            // Every outcome that does not throw takes its result code from
            // response.resultStatus(). An exception sets 0 with the network-error text instead.
            resultCode = response.resultStatus();
        } catch (Exception e) {
            StringUtils.logException(e);
            errMsg = "网络连接异常";
            resultCode = 0;
        } finally {
            // Runs on success, failure and exception alike, so each submit either reaches
            // handTransResult or has its progress dialog hidden.
            if (!isShown) {
                remittanceTransInfo.setErrMsg(errMsg);
                remittanceTransInfo.setResultCode(resultCode);
                handTransResult();
            } else {
                hideProgressDialog();
            }
        }
    }


    @Override
    public boolean handleMessage(final Message msg) {
        // Local codes are handled first. Every message, including these, still goes on to the base
        // handleMessage, and its return value is passed back.
        switch (msg.what) {
            case OPEN_BIG_AMOUNT_DIALOG:
                showOpenBigAmountBusiness();
                break;
            case NETWORK_WORKS_BAD:
                StringUtils.showMessage("当前网络不佳");
                finish();

                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 大额开通对话框
     */
    private void showOpenBigAmountBusiness() {
        // Both buttons close this screen. 立即开通 first opens RemittanceOpenDescriptionActivity,
        // while 取消 only finishes.
        DialogCreator
                .createFullContentDialog(this, "取消", "立即开通",
                        "您当前的单笔转账金额已超过限额,可申请开通大额服务获取更高转账限额!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent intent = new Intent(RemittancePaymentActivity.this,
                                        RemittanceOpenDescriptionActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                ).show();
    }

    @Override
    protected void hideProgressDialog() {
        super.hideProgressDialog();
    }

    @Override
    protected void startSwiper() {
        super.startSwiper();
    }

}
