/*
 * Static helpers that carry the wallet's payment and account flows from a button press to the next
 * screen. A payment starts from the shared PaymentInfo prepare data. It is sent either as a
 * payment-code order or as a mobile pay request. The server reply then launches WeChat, Alipay or
 * the FenvetixPayment cashier, and PaymentInfo listeners learn the outcome. The auth helpers check
 * identity, bank cards and the pay password one network step at a time. They then hand off to
 * jumpByEntrance, whose target screen depends on the entrance value stored in preferences under
 * KEY_WALLET_ENTRANCE_AND_PAY.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.WalletConfig;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.activity.AddBankCardActivity;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.activity.CollectActivity;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdDetailActivity;
import com.lanvitor.android.sdk.wallet.activity.ForgetPayPwdListActivity;
import com.lanvitor.android.sdk.wallet.activity.MyBankCardListActivity;
import com.lanvitor.android.sdk.wallet.activity.NewWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.OpenPosActivity;
import com.lanvitor.android.sdk.wallet.activity.PayOrRechargeActivity;
import com.lanvitor.android.sdk.wallet.activity.ReservedPhoneActivity;
import com.lanvitor.android.sdk.wallet.activity.SelectAccountTypeActivity;
import com.lanvitor.android.sdk.wallet.activity.SeparateOrdersActivity;
import com.lanvitor.android.sdk.wallet.activity.WebViewActivity;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.ApiUrls;
import com.lanvitor.android.sdk.wallet.api.UserAuthClient;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.IdentifyBankCard;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.request_data.MobilePayRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;
import com.lanvitor.android.sdk.wallet.network.response_data.QuickPayResultData;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PayResultDialog;
import com.lanvitor.android.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

/**
 * Static helpers for the wallet payment flows: sending WeChat, Alipay and Fenvetix payments,
 * checking identity, bank card and password before a jump, and routing to the page chosen by the
 * stored wallet entrance.
 */
public class PayUtils {

    /**
     * Lazily built WeChat API shared by every payment. It stays null until credentials exist and
     * the WeChat SDK classes are present.
     */
    private static IWXAPI wxApi = null;

    /**
     * Builds the WeChat API on first use and caches it in the static field. While credentials or
     * the SDK are missing, it returns null and tries again on the next call.
     */
    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            WalletConfig.Credentials credentials = WalletSdk.getInstance().getCredentials();
            // Both guards must pass before the factory is called, so a host without the WeChat SDK
            // never reaches WXAPIFactory.
            if (credentials != null && PayMethodChecker.isWechatSdkPresent()) {
                // Built from the application object, so the cached instance keeps no reference to
                // an Activity.
                wxApi = WXAPIFactory.createWXAPI(Sdk.getConfig().getApplication(), null);
                // The credential key registered here is the same value sendWxPay puts into
                // PayReq.appId.
                wxApi.registerApp(credentials.getKey());
            }
        }
        return wxApi;
    }

    /**
     * send wechat pay message
     *
     * @param prepay_id part of the pay data
     * @param noncestr  part of the pay data
     * @param timestamp part of the pay data
     * @param sign      part of the pay data
     * @return false if no credentials are configured or the WeChat API is unavailable, true once the request is sent.
     */
    private static boolean sendWxPay(@NonNull String prepay_id, @NonNull String pack, @NonNull String noncestr, @NonNull String timestamp, @NonNull String sign, @Nullable Integer requestCode) {
        PayReq req = new PayReq();
        // Credentials are checked before anything is sent, because appId and partnerId both come
        // from them.
        WalletConfig.Credentials credentials = WalletSdk.getInstance().getCredentials();
        if (credentials != null) {
            req.appId = credentials.getKey();
            // The credential secret fills the partner id field of the request.
            req.partnerId = credentials.getSecret();
        } else {
            return false;
        }

        req.prepayId = prepay_id;
        req.packageValue = pack;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // The request code travels as its decimal text: 7 becomes "7", and a null code leaves
        // extData null.
        req.extData = requestCode == null ? null : "" + requestCode;

        // getWxApi can still return null here if the WeChat SDK is absent, even though credentials
        // exist.
        IWXAPI api = getWxApi();
        if (api == null) {
            return false;
        }
        api.sendReq(req);
        return true;
    }

    /**
     * @return 0 if it is available to use wechat pay, -3 if the WeChat API is unavailable,
     * -1 if WeChat is not installed, -2 if the installed WeChat does not support the API.
     */
    static int checkWxPayAvailable() {
        // The null check comes first because the two later checks call methods on the API object.
        IWXAPI api = getWxApi();
        if (api == null) {
            return -3;
        }
        if (!api.isWXAppInstalled()) {
            return -1;
        }
        // A WeChat install older than the SDK's pay-support level gives -2, even though the app is
        // present.
        if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            return -2;
        }
        return 0;
    }

    /**
     * 支付订单
     *
     * @param context       the context object
     * @param bankCardInfo  银行卡信息
     * @param extensionJson the extension json data
     * @param notifyType    passed on to the payment success or failure notification
     * @param callback      receives the result of the pay order call
     */
    public static void payByBankCard(Context context, String extensionJson,
                                     BankCardInfo bankCardInfo, Integer notifyType,
                                     final Callback<StdResponse<ThirdPartyPaymentResultDTO>> callback) {
        //loading
        final LoadingDialog loading = new LoadingDialog(context);
        // Not cancelable, so the spinner stays until the request's callback dismisses it.
        loading.setCancelable(false);
        loading.show();

        // Reads the shared prepare info, so PaymentInfo must already hold it before this method is
        // called.
        PayPrepareInfo prepareInfo = PaymentInfo.getInstance().getPayPrepareInfo();

        Call<StdResponse<ThirdPartyPaymentResultDTO>> call;
        // Payment-code orders send the amount in fen, the code and the server sign. Other orders
        // send a MobilePayRequestData built from the prepare info and the chosen card.
        if (prepareInfo.isPayByPaymentCode) {
            long money_fen = MoneyUtils.parseToFen(prepareInfo.getMoney_amount());
            String paymentCode = prepareInfo.paymentCode;
            call = ApiClient.getApi().payByPaymentOrder(money_fen, paymentCode, "QUICKPAY", prepareInfo.getSign(), extensionJson);
        } else {
            // The channel name is fixed to QUICKPAY here, while payByChannel takes it from the
            // chosen pay method.
            MobilePayRequestData mobilePayRequestData = new MobilePayRequestData("QUICKPAY",
                    prepareInfo, bankCardInfo, extensionJson);
            call = ApiClient.getApi().payByMobile(mobilePayRequestData);
        }
        call.enqueue(new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                // An empty body goes through onFailure, which dismisses the dialog, reports
                // failure to listeners and hands the caller an HttpFailureException.
                if (response.body() == null) {
                    onFailure(call, new HttpFailureException(response));
                    return;
                }
                loading.dismiss();
                QuickPayResultData result = new QuickPayResultData(response.body().getData());
                // Only a result code of 1 counts as paid. Any other code notifies failure, but the
                // caller still gets onResponse.
                if (result.getResultCode() == 1) {
                    PaymentInfo.getInstance().notifyAllPaymentIsSuccess(notifyType);
                } else {
                    PaymentInfo.getInstance().notifyAllPaymentIsFailed(notifyType);
                }
                // The caller receives the raw response after PaymentInfo listeners have been told,
                // whether the payment succeeded or not.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable t) {
                // Transport errors and empty bodies both end here, so listeners get a failure
                // notice before the caller's onFailure.
                loading.dismiss();
                PaymentInfo.getInstance().notifyAllPaymentIsFailed(notifyType);
                callback.onFailure(call, t);
            }
        });

    }

    /**
     * 微信 or 阿里
     */
    public static void payByChannel(final Context context, String extensionJson,
                                    final PayMethodInfo payMethod,
                                    final BusinessListener businessListener, final Integer notifyType) {
        // Both dialogs are created, but only one is shown. Index id 6 shows the result dialog with
        // its loading text, and every other method shows the plain loading dialog.
        final Dialog loading = new LoadingDialog(context);
        final PayResultDialog payResultDialog = new PayResultDialog(context);
        if (payMethod.getIndexId() == 6) {
            payResultDialog.setLoadingText("正在支付");
            payResultDialog.setCancelable(false);
            payResultDialog.show();
        } else {
            loading.setCancelable(false);
            loading.show();
        }

        // The shared prepare info must be set before this call, just as for payByBankCard.
        PayPrepareInfo prepareInfo = PaymentInfo.getInstance().getPayPrepareInfo();

        Call<StdResponse<ThirdPartyPaymentResultDTO>> call;
        if (prepareInfo.isPayByPaymentCode) {
            long money_fen = MoneyUtils.parseToFen(prepareInfo.getMoney_amount());
            String paymentCode = prepareInfo.paymentCode;
            call = ApiClient.getApi().payByPaymentOrder(money_fen, paymentCode, payMethod.getChannelName(), prepareInfo.getSign(), extensionJson);
        } else {
            // No bank card is passed, because the channel, not a card, carries the payment.
            MobilePayRequestData mobilePayRequestData = new MobilePayRequestData(payMethod.getChannelName(),
                    PaymentInfo.getInstance().getPayPrepareInfo(), null, extensionJson);
            call = ApiClient.getApi().payByMobile(mobilePayRequestData);
        }

        call.enqueue(new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
                         @Override
                         public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                             // The loading dialog is only showing for methods other than index 6,
                             // so the check avoids dismissing a dialog that was never shown.
                             if (loading.isShowing()) {
                                 loading.dismiss();
                             }
                             // An empty body is treated like a transport failure, so the failure
                             // UI and the failure notice both run.
                             if (response.body() == null) {
                                 onFailure(call, new HttpFailureException(response));
                                 return;
                             }
                             // Returns true once a WeChat, Alipay or FenvetixPayment flow has been
                             // launched. Their own callbacks then report the final result.
                             boolean isSend = PayUtils.handlePayResult(context, payMethod, response.body().getData(), notifyType, businessListener);
                             // When nothing was launched, as for index 6, the server reply itself
                             // counts as paid. The result dialog shows success, and listeners hear
                             // of success only when that dialog is dismissed about a second later.
                             if (!isSend) {
                                 PayUtils.showPayResult(payResultDialog, WalletResources.StringResources.cashier_pay_success);
                                 // 通知支付成功
                                 payResultDialog.setDismissCallback(new PayResultDialog.DismissCallback() {
                                     @Override
                                     public void onDismiss() {
                                         PaymentInfo.getInstance().notifyAllPaymentIsSuccess(notifyType);
                                     }
                                 });
                             }
                         }

                         @Override
                         public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable t) {
                             // Index 6 shows the failure inside the result dialog, which then
                             // closes itself. Other methods just drop the spinner.
                             if (payMethod.getIndexId() == 6) {
                                 PayUtils.showPayResult(payResultDialog, WalletResources.StringResources.cashier_pay_faile);
                             } else {
                                 loading.dismiss();
                             }
                             // The error is shown and failure is notified whatever the pay method.
                             ErrorHandler.showError(t, "统一订单中心注册失败");
                             PaymentInfo.getInstance().notifyAllPaymentIsFailed(notifyType);
                         }
                     }
        );
    }

    /**
     * Sets the icon and text matching the given string resource, then closes the dialog after 1000
     * ms. A resource that is neither success nor failure leaves the dialog unchanged but still
     * closes it.
     */
    private static void showPayResult(final PayResultDialog payResultDialog, int payStatus) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread where the callbacks above arrive.
        Handler handler = new Handler();
        // Compares resource ids, so callers must pass exactly these two string constants.
        if (payStatus == WalletResources.StringResources.cashier_pay_faile) {
            payResultDialog.setResultIcon(WalletResources.Drawable.ic_pay_fail);
            payResultDialog.setResultText(WalletResources.StringResources.cashier_pay_faile);
        } else if (payStatus == WalletResources.StringResources.cashier_pay_success) {
            payResultDialog.setResultIcon(WalletResources.Drawable.ic_pay_sucess);
            payResultDialog.setResultText(WalletResources.StringResources.cashier_pay_success);
        }
        // The delay lets the user see the result before the dialog disappears and its dismiss
        // callback fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                payResultDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Launches the third-party flow that matches the pay method's index id, using fields of the
     * server result. Returns whether anything was launched. On true, it also records the index id
     * as the current pay channel in PaymentInfo.
     */
    public static boolean handlePayResult(Context context, PayMethodInfo payMethod,
                                          ThirdPartyPaymentResultDTO result,
                                          @Nullable Integer requestCode,
                                          BusinessListener listener) {
        boolean isSend = true;
        // Index ids map as follows: 2 is WeChat, 1 is Alipay, and 3 or 4 is Fenvetix. Any other id
        // launches nothing and returns false.
        long payId = payMethod.getIndexId();
        // WeChat needs the prepay id, package, nonce, timestamp and sign from the result. It
        // returns false if credentials or the API are missing.
        if (payId == 2L) {
            isSend = PayUtils.sendWxPay(result.prepayid, result.packageStr,
                    result.nonce_str, result.timestamp, result.sign, requestCode);
        } else if (payId == 1L) {
            // AliPayHelper only needs the order string and the request code from the result.
            AliPayHelper helper = new AliPayHelper(context);
            String order = result.order_info;
            // For Alipay and Fenvetix, isSend stays true whatever the SDK later reports. Their
            // results arrive through their own callbacks.
            helper.pay(order, requestCode);
        } else if (3L == payId
                || 4L == payId) {
            //拉卡拉支付
            FenvetixPayment.getInstance().startPayment(context, listener, result.secret);
        } else {
            // No launch, so the pay channel is left unchanged and the caller handles the result
            // itself.
            isSend = false;
        }

        // Recorded only after a launch, so a failed WeChat send or an unhandled id does not
        // overwrite the stored channel.
        if (isSend) {
            PaymentInfo.getInstance().setPayChannel(payId);
        }
        return isSend;
    }

    /**
     * Passes the three labels straight through to the activity's own start helper.
     */
    public static void openSeparateOrders(Context context, String baseAccountType, String isSettle, String accountLabel) {
        SeparateOrdersActivity.start(context, baseAccountType, isSettle, accountLabel);
    }

    /**
     * Opens the collect screen when the cached wallet info says POS is active, and the open-POS
     * screen otherwise.
     */
    public static void openPosPage(Context context) {

        Intent intent;

        // Uses the wallet info already cached in WalletDataManager. No request refreshes it here.
        MyWalletInfo baseWalletInfo = WalletDataManager.getInstance().getWalletInfo();

        // 判断获取POS状况  1.没有开通pos跳转开通  2.开通pos跳转收款界面
        if (baseWalletInfo.isPosActive()) {
            intent = new Intent(context, CollectActivity.class);
        } else {
            intent = new Intent(context, OpenPosActivity.class);
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application context. Without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Maps an account type and audit state to a router URL, or returns null when no route matches.
     * For example, type 0 with state 2 gives the AuditAccount route. Type 1 gives BankCardList
     * whatever the state.
     */
    public static
    @Nullable
    String getBusinessAccountUrl(int accountType, int state) {
        String url = null;
        // For type 0, states 0 and 3 share the Modify route. A type-0 state outside 0 to 3, or any
        // type other than 0 and 1, leaves the URL null.
        switch (accountType) {
            case 0:
                switch (state) {
                    case 0:
                    case 3:
                        url = buildRnUrl("dfc_wallet_rn", "/BusinessAccount/Modify");
                        break;
                    case 1:
                        url = buildRnUrl("dfc_wallet_rn", "/BusinessAccount/AccountTransfer");
                        break;
                    case 2:
                        url = buildRnUrl("dfc_wallet_rn", "/BusinessAccount/AuditAccount");
                        break;
                }
                break;
            case 1:
                url = buildRnUrl("dfc_wallet_rn", "/BusinessAccount/BankCardList");
                break;
        }
        return url;

    }

    public static String buildRnUrl(String moduleName, String route) {
        String routeName = null;
        try {
            JSONObject routeJson = new JSONObject();
            routeJson.put("route", route);
            // URLEncoder turns the JSON text into percent escapes and spaces into plus signs. The
            // route string therefore never splits the query on its slashes.
            routeName = Sdk.getConfig().getScheme() +
                    "://open/reactnative?module=" + moduleName + "&props=" + URLEncoder.encode(routeJson.toString(), "UTF-8");
        } catch (Exception e) {
            // Any exception leaves routeName null, so callers must handle a null URL, as
            // showAuditDialog does.
            e.printStackTrace();
        }
        return routeName;
    }

    /**
     * 打开保证金提现
     *
     * @param earnestMoneyItem 保证金详细信息
     */
    public static void openEarnestWithdraw(Context context, EarnestMoneyList.EarnestMoneyItem earnestMoneyItem, boolean isEnterpriseUser) {
        // Opens the withdraw screen in earnest-money mode with the available balance and business
        // code of the chosen item.
        Intent intent = new Intent(context, NewWithdrawActivity.class);
        intent.putExtra("IS_ENTERPRISE_USER", isEnterpriseUser);
        intent.putExtra("IS_EARNEST_MONEY", true);
        intent.putExtra("AVAILABLE_EARNEST_MONEY_AMOUNT", earnestMoneyItem.availableBalance);
        intent.putExtra("BUSINESS_CODE", earnestMoneyItem.businessCode);
        // The account code travels inside a JSON extension string rather than as its own extra.
        JSONObject extension = new JSONObject();
        try {
            extension.put("accountCode", earnestMoneyItem.accountCode);
            intent.putExtra("KEY_EXTENSION", extension.toString());
            // startActivity sits inside the try, so if building the extension throws, no screen
            // opens at all.
            context.startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-button dialog. The left button only closes it, and the right button depends on
     * the audit status.
     */
    private static void showAuditDialog(final Context context, int auditStatus) {
        final AlertDialog2 dialog = new AlertDialog2(context);
        dialog.setLeftButton(WalletResources.StringResources.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int messageRes;
        // Statuses 1, 2 and 3 each get their own message and a view button. Any other status shows
        // the bind message, and its button opens account-type selection instead.
        boolean hasAction = true;
        switch (auditStatus) {
            case 1:
                messageRes = WalletResources.StringResources.walletsdk_msg_not_audit;
                break;
            case 2:
                messageRes = WalletResources.StringResources.walletsdk_msg_auditing;
                break;
            case 3:
                messageRes = WalletResources.StringResources.walletsdk_msg_audit_failed;
                break;
            default:
                hasAction = false;
                messageRes = WalletResources.StringResources.walletsdk_msg_to_bind;
        }

        if (hasAction) {
            // Uses account type 0 with the same status, so 1 gives AccountTransfer, 2 gives
            // AuditAccount and 3 gives Modify.
            final String url = getBusinessAccountUrl(0, auditStatus);
            dialog.setMessageRes(messageRes)
                    .setRightButton(WalletResources.StringResources.view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // buildRnUrl can yield null, and then the view button only closes the
                            // dialog.
                            if (url != null) {
                                Router.open(context, url);
                            }
                        }
                    })
                    .show();
        } else {
            dialog.setMessageRes(messageRes)
                    .setRightButton(WalletResources.StringResources.to_bind, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Starts from the clicked view's context rather than the captured one,
                            // so the new screen opens from the dialog's window context.
                            Context cont = v.getContext();
                            cont.startActivity(new Intent(cont, SelectAccountTypeActivity.class));
                        }
                    })
                    .show();
        }
    }

    /**
     * 点击授权后跳转至相应的页面
     */

    public static void startAuthFlow(@NonNull final Context context, @NonNull ParamsBuilder paramsBuilder) {
        // Enterprise users skip the network checks. The password flag and audit status given
        // through setEnterpriseParams decide the next step.
        if (paramsBuilder.isEnterprise) {  //企业用户授权
            if (paramsBuilder.hasPassword) {  //有密码直接跳转保证金或者银行卡列表
                if (paramsBuilder.earnestItem != null) {
                    PayUtils.openEarnestWithdraw(context, paramsBuilder.earnestItem, true);
                } else {
                    PayUtils.jumpByEntrance(context, null, null, true);
                }
            } else {
                // Without a password, an enterprise user sees the audit dialog for the stored
                // status.
                PayUtils.showAuditDialog(context, paramsBuilder.auditStatus);
            }
        } else {  //个人用户授权

            // A personal flow needs the root view from setRootView, because the password dialogs
            // of checkAuthThen attach to it.
            if (paramsBuilder.rootView == null) {
                throw new IllegalArgumentException("未调用setPersonalParams方法设置rootView");
            }

            // The view is held weakly. If it has already been collected, the method silently does
            // nothing.
            final View rootView = paramsBuilder.rootView.get();

            // For personal users, hasPassword and auditStatus are ignored, because checkAuthThen
            // asks the server and the cached wallet info instead.
            if (rootView != null) {
                Runnable doAfterCheckAuth = null;
                final EarnestMoneyList.EarnestMoneyItem selectedEarnestMoneyItem = paramsBuilder.earnestItem;
                // Only a chosen earnest item replaces the default action. Without one, a null
                // action lets checkAuthThen fall back to jumpAfterBankCheck.
                if (selectedEarnestMoneyItem != null) {
                    doAfterCheckAuth = new Runnable() {
                        @Override
                        public void run() {
                            PayUtils.openEarnestWithdraw(context, selectedEarnestMoneyItem, false);

                        }
                    };
                }

                // The action runs only after the checks pass and the user has a bank card and a
                // pay password.
                PayUtils.checkAuthThen(context, rootView, doAfterCheckAuth);
            }

        }
    }

    /**
     * Builds, but does not enqueue, a recharge call that pays from a bank account. The amount in
     * fen is sent as its decimal text, for example 1500 becomes "1500".
     */
    public static Call<StdResponse<ThirdPartyPaymentResultDTO>> createBankPaymentCall(
            long money_fen, String payToken, String orderId, String bankId, String extensionJson) {
        // The bank extension is serialised as JSON with three keys. The pay token appears both
        // here as BANK_CODE and as its own argument.
        Map<String, Object> bankExtensionParams = new HashMap<>();
        bankExtensionParams.put("callbackurl", "#");
        bankExtensionParams.put("accountCode", bankId);
        bankExtensionParams.put("BANK_CODE", payToken);
        String bankExtension = new Gson().toJson(bankExtensionParams);

        // The caller owns the returned call and must enqueue or execute it.
        return ApiClient.getApi().rechargeByAccount("" + money_fen, payToken, orderId,
                bankExtension, extensionJson, "202");
    }

    /**
     * Same split as the enterprise branch of startAuthFlow, without an earnest item: with a
     * password it goes straight to the entrance jump as an enterprise user.
     */
    public static void showAuditOrBind(Context context, boolean hasPassword, int auditStatus) {
        if (hasPassword) {
            PayUtils.jumpByEntrance(context, null, null, true);
        } else {
            PayUtils.showAuditDialog(context, auditStatus);
        }
    }

    /**
     * 检查实名认证、银行卡和支付密码，通过后执行默认跳转
     */
    public static void checkAuthAndRun(final Context context, final View view) {
        // A null action makes checkAuthThen use its default, the personal entrance jump.
        checkAuthThen(context, view, null);
    }

    /**
     * Asks the server whether the user is identity-verified, then uses the cached wallet info for
     * the card count and password state. The action runs only when a card exists and a password is
     * set or has just been set.
     */
    public static void checkAuthThen(final Context context, final View view, @Nullable Runnable action) {
        // Captured before the request, so the card and password checks use the wallet info cached
        // at call time.
        final MyWalletInfo walletInfo = WalletDataManager.getInstance().getWalletInfo();

        // The default action jumps by stored entrance with no amount and no preselected bank.
        if (action == null) {
            action = new Runnable() {
                @Override
                public void run() {
                    PayUtils.jumpAfterBankCheck(context, null, null);
                }
            };
        }

        final Runnable finalAction = action;
        ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                // An empty body only shows a toast. No navigation happens and the action is
                // dropped.
                if (response.body() == null) {
                    ToastUtils.show("很抱歉，系统在开小差，请稍后再试～");
                    return;
                }
                AuditInfo auditInfo = response.body().getData();
                // Unverified users go to the verification screen. The card and password checks
                // only apply after verification.
                if (auditInfo.isAuthenticated()) {
                    //账号是否存在可用银行卡
                    if (walletInfo.getBankCardCount() > 0) {

                        // Without a password, the set-password dialog runs the action only on
                        // success. Cancelling leaves the action unrun.
                        if (!walletInfo.isHasPassword()) {//提示设置密码
                            PayPasswordDialogs.showSetPayPasswordDialog(view,
                                    new PayPasswordDialogs.SuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            finalAction.run();
                                        }
                                    });
                        } else {//有银行卡且有密码，直接执行
                            finalAction.run();
                        }
                    } else {//无银行卡
                        // With no card, the action is never run. The user is sent to add a card,
                        // and a password is asked for first only if one already exists.
                        if (!walletInfo.isHasPassword()) {  //有实名认证 无银行卡无密码
                            context.startActivity(new Intent(context, AddBankCardActivity.class));
                            // When the check was started from the verification screen, that screen
                            // is finished so back does not return to it.
                            if (context instanceof BindBankcardAuthActivity) {
                                ((BindBankcardAuthActivity) context).finish();
                            }

                        } else {  //有实名认证  无银行卡 有密码
                            // The entered password is handed to the add-card screen as extras, so
                            // it can continue without asking again.
                            PayPasswordDialogs.showInputPayPasswordDialog(view,
                                    new PayPasswordDialogs.PasswordCallback() {
                                        @Override
                                        public void onPasswordEntered(String s) {
                                            Intent intent = new Intent(context, AddBankCardActivity.class);
                                            intent.putExtra("KEY_HAS_INPUT_PASSWORD", true);
                                            intent.putExtra("KEY_PASSWORD", s);
                                            context.startActivity(intent);

                                            if (context instanceof BindBankcardAuthActivity) {
                                                ((BindBankcardAuthActivity) context).finish();
                                            }

                                        }
                                    });
                        }
                    }
                } else {  //跳到实名认证页面  //显示没有实名认证信息
                    // The cached wallet info goes along to the verification screen. Any starting
                    // Activity is finished, not only the verification one.
                    Intent intent = new Intent(context, BindBankcardAuthActivity.class);
                    intent.putExtra("baseWallet", walletInfo);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                // Network failure shows the same toast as an empty body and logs the throwable.
                ToastUtils.show("很抱歉，系统在开小差，请稍后再试～");
                Log.e("PayUtils", "获取当前用户是否是实名认证错误", t);
            }
        });
    }

    /**
     * Personal-user form of jumpByEntrance.
     */
    public static void jumpAfterBankCheck(Context context, String topupAmount, SupportBank selectBankInfo) {
        PayUtils.jumpByEntrance(context, topupAmount, selectBankInfo, false);
    }

    /**
     * Routes by the entrance string stored in preferences, which defaults to empty. Withdraw, my
     * bank card, recharge and pay each open their screen after closing the current activity flow.
     * Any other value, including the empty default, opens nothing.
     */
    public static void jumpByEntrance(Context context, String topupAmount, SupportBank selectBankInfo,
                                      boolean isEnterpriseUser) {
        // The value is read at each call, so whichever flow last stored an entrance decides where
        // this jump lands.
        String walletEntrance = (String) PreferenceUtils.getParam(context, "KEY_WALLET_ENTRANCE_AND_PAY", "");
        // isEnterpriseUser only reaches the withdraw screen. The other branches ignore it.
        if ("WALLET_WITHDRAW".equals(walletEntrance)) { //余额提现
            PaymentInfo.getInstance().closeActivityFlow();
            Intent withdrawIntent = new Intent(context, NewWithdrawActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing withdraw screen and removes the
            // screens above it, rather than stacking a second one.
            withdrawIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A selected bank goes along as an extra. Without one, the screen is told it was
            // reached from the bank card flow.
            if (selectBankInfo != null) {
                withdrawIntent.putExtra("SUPPORT_SELECT_BANK_CARD", selectBankInfo);
            } else {
                withdrawIntent.putExtra("FROM_BANK_CARD", true);
            }
            withdrawIntent.putExtra("IS_ENTERPRISE_USER", isEnterpriseUser);
            context.startActivity(withdrawIntent);

        } else if ("WALLET_MY_BANK_CARD".equals(walletEntrance)) {//我的银行卡
            // Same clear-top rule as withdraw. The bank extra is only added when a bank was
            // chosen.
            Intent bankIntent = new Intent(context, MyBankCardListActivity.class);
            bankIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PaymentInfo.getInstance().closeActivityFlow();
            if (selectBankInfo != null) {
                bankIntent.putExtra("SUPPORT_SELECT_BANK_CARD", selectBankInfo);
            }
            context.startActivity(bankIntent);

        } else if ("WALLET_LL_RECHARGE".equals(walletEntrance)) {//余额充值
            // The recharge amount comes from the topupAmount argument, converted to fen.
            PaymentInfo.getInstance().closeActivityFlow();
            PayOrRechargeActivity.start(context, MoneyUtils.parseToFen(topupAmount),
                    true, null);

        } else if ("LL_PAY".equals(walletEntrance)) {//支付
            // The pay amount comes from the shared prepare info rather than from topupAmount.
            PaymentInfo.getInstance().closeActivityFlow();
            PayOrRechargeActivity.start(context,
                    MoneyUtils.parseToFen(PaymentInfo.getInstance().getPayPrepareInfo().getMoney_amount()),
                    false, null);
        }
    }

    /**
     * Submits the identity form and shows the server's message on success. Failure shows a
     * submit-failed error from resources.
     */
    public static void submitOrderForm(final Context context, final String scene, Map<String, Object> orderMap) {
        //订单提交
        final LoadingDialog loading = new LoadingDialog(context);
        // Left cancelable, unlike the payment spinners.
        loading.show();
        UserAuthClient.getInstance().applyAuthentication(orderMap, new AbstractRestClient.ResponseCallback() {

            @Override
            public void onFailure(ApiResponse errResponse, Throwable throwable) {
                loading.dismiss();
                ErrorHandler.showApiErrorRes(errResponse, throwable, WalletResources.StringResources.submit_failed);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                loading.dismiss();
                // On success, the server message is shown first, whatever the scene.
                ToastUtils.show(response.getMessage());
                //支付的时候跳转
                if (scene.equals("WALLET_PAY") || scene.equals("SET_PAY_PASSWORD") || scene.equals("CONFIRM_PAY")) {
                    // For the three payment-related scenes, the flow is closed and the context is
                    // finished. Here the context must be an Activity, or the cast throws. scene
                    // must also be non-null, since equals is called on it.
                    PaymentInfo.getInstance().closeActivityFlow();
                    ((Activity) context).finish();
                }
                // A plain Message with what set to 100 is posted on the default EventBus after
                // every success, for whatever subscribes to it.
                Message msg = new Message();
                msg.what = 100;
                EventBus.getDefault().post(msg);
            }
        });
    }

    /**
     * Sends the card number and id card for recognition. On success it goes on to the
     * reserved-phone step with a SupportBank merged from the reply and the user's input.
     */
    public static void identifyBankCard(final Context context, final String scene,
                                        final SupportBank selectBankInfo, String idCard) {
        //银行卡识别
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        // Passes the literal channel tag yinshangW with the card number taken from selectBankInfo.
        WalletClient.getInstance().identifyBankCard(
                context, selectBankInfo.getCardNo(), "yinshangW", idCard,
                new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onFailure(ApiResponse errResponse, Throwable throwable) {
                        loading.dismiss();
                        // The error data is cast to JSONObject. optString gives an empty string
                        // when resultId is missing.
                        String resultId = ((JSONObject) errResponse.getData()).optString("resultId");
                        ErrorHandler.showApiError(errResponse, throwable, "银行卡识别错误");
                        // A resultId of 005 opens the bank's H5 page from selectBankInfo. Any
                        // other id is stored on selectBankInfo for the caller to inspect.
                        if ("005".equals(resultId)) {
                            //webview
                            WebViewActivity.start(context, selectBankInfo.getSupppotBankH5());
                        } else {
                            selectBankInfo.setResultId(resultId);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        loading.dismiss();
                        // A null model dismisses the spinner and does nothing more.
                        IdentifyBankCard card = (IdentifyBankCard) response.getModel();
                        //跳转至预留手机号界面
                        if (card != null) {
                            // A fresh SupportBank takes the bank name, icon, number and limits
                            // from the server.
                            SupportBank supportBank = new SupportBank();
                            supportBank.setName(card.getBank_name());
                            supportBank.setIconUrl(card.getIconUrl());
                            supportBank.setCardNo(card.getBank_num());
                            supportBank.setSingle_pay(card.getSingle_pay());
                            supportBank.setSingle_day(card.getSingle_day());
                            // The real name, password state and password entered earlier are
                            // copied from the user's selection, so they survive into the next
                            // step.
                            supportBank.setRealName(selectBankInfo.getRealName());
                            supportBank.setHasInputPayPassword(selectBankInfo.isHasInputPayPassword());
                            supportBank.setPwd(selectBankInfo.getPwd());
                            // The id card number is copied only when present, leaving the new
                            // object's default otherwise.
                            if (selectBankInfo.getIdCardNum() != null) {
                                supportBank.setIdCardNum(selectBankInfo.getIdCardNum());
                            }
                            // The same scene is passed on, so the reserved-phone step keeps the
                            // original flow.
                            jumpToReservedPhone(context, scene, supportBank);
                        }
                    }
                });
    }

    /**
     * Picks the next screen for a bank just confirmed. Recharge, pay, withdraw and my-bank-card
     * scenes all open the reserved-phone screen. Forget-password closes the flow and opens the
     * forget-password detail screen. Any other scene opens nothing.
     */
    public static void jumpToReservedPhone(final Context context, final String scene,
                                           final SupportBank selectBankInfo) {
        // The first three branches only differ in scene name. Each passes the bank under the same
        // extra key.
        if ("WALLET_LL_RECHARGE".equals(scene)) {//余额充值
            Intent supportBankIntent = new Intent(context, ReservedPhoneActivity.class);
            supportBankIntent.putExtra("SUPPORT_SELECT_BANK_CARD", selectBankInfo);
            context.startActivity(supportBankIntent);

        } else if ("LL_PAY".equals(scene)) {//支付
            Intent supportBankIntent = new Intent(context, ReservedPhoneActivity.class);
            supportBankIntent.putExtra("SUPPORT_SELECT_BANK_CARD", selectBankInfo);
            context.startActivity(supportBankIntent);

        } else if ("WALLET_WITHDRAW".equals(scene) || "WALLET_MY_BANK_CARD".equals(scene)) {
            //余额提现
            Intent supportBankIntent = new Intent(context, ReservedPhoneActivity.class);
            supportBankIntent.putExtra("SUPPORT_SELECT_BANK_CARD", selectBankInfo);
            context.startActivity(supportBankIntent);

        } else if ("FORGET_PAY_PASSWORD".equals(scene)) {
            //忘记密码
            PaymentInfo.getInstance().closeActivityFlow();
            // Only this branch closes the current activity flow before navigating.
            Intent intent = new Intent(context, ForgetPayPwdDetailActivity.class);
            intent.putExtra("SUPPORT_SELECT_BANK_CARD", selectBankInfo);
            context.startActivity(intent);
        }
    }


    /**
     * Adds the bank card on the server. After success, forget-password scenes go to the
     * modify-password dialog. Other scenes check for a pay password, with setting one first if
     * needed, and then jump by entrance with the new bank.
     */
    public static void bindBankCard(final Context context, final View view, final SupportBank selectBankInfo,
                                    final String scene) {
        //绑卡
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();
        // The loading dialog only covers the add-card request, not the password query that
        // follows.
        WalletClient.getInstance().addBankCard(selectBankInfo, new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse errResponse, Throwable throwable) {
                loading.dismiss();
                ErrorHandler.showApiError(errResponse, throwable, "网路异常，绑定失败");
            }

            @Override
            public void onSuccess(ApiResponse response) {
                loading.dismiss();
                // In the forget-password scene, the modify-password dialog's completion callback
                // does nothing, so the dialog itself finishes this flow.
                if ("FORGET_PAY_PASSWORD".equals(scene)) {
                    PayPasswordDialogs.showModifyPayPasswordDialog(view,
                            new PayPasswordDialogs.PasswordCallback() {
                                @Override
                                public void onComplete() {

                                }
                            });
                } else {
                    //查询是否存在支付密码
                    WalletClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallback() {
                        @Override
                        public void onFailure(ApiResponse errResponse, Throwable throwable) {
                            ErrorHandler.showApiError(errResponse, throwable, "查询是否有密码失败");
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            // optBoolean returns false when r_code is missing, so a reply without
                            // it leads to the set-password dialog.
                            boolean has_password = ((JSONObject) response.getData()).optBoolean("r_code");
                            // Both branches end in jumpAfterBankCheck with the selected bank. With
                            // no password, the jump happens only after the set-password dialog
                            // reports success.
                            if (has_password) {//如果有支付密码
                                jumpAfterBankCheck(context, null, selectBankInfo);
                            } else {//跳转设置支付密码
                                PayPasswordDialogs.showSetPayPasswordDialog(view,
                                        new PayPasswordDialogs.SuccessCallback() {
                                            @Override
                                            public void onSuccess() {
                                                jumpAfterBankCheck(context, null, selectBankInfo);

                                            }
                                        });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shortcut that treats the user as having no available bank, so forget password leads to the
     * in-app list.
     */
    public static AlertDialog2 showPasswordErrorDialog(final Context context,
                                                       String message, int rem_error_count) {
        return showPasswordErrorDialogWithForget(context, message, rem_error_count, false);
    }

    /**
     * Shows a password error message and returns the dialog so callers can attach a pressed
     * listener before the user taps forget.
     */
    public static AlertDialog2 showPasswordErrorDialogWithForget(final Context context,
                                                                 String message,
                                                                 int rem_error_count,
                                                                 final boolean hasAvailableBank) {
        final AlertDialog2 dialog2 = new AlertDialog2(context);
        dialog2.setMessage(message);
        // Fewer than five remaining tries gives retry and forget-password buttons. At five or more
        // only a dismiss button appears; for example 3 shows two buttons and 5 shows one.
        if (rem_error_count < 5) { //剩余错误次数
            dialog2.setLeftButtonText("重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            }).setRightButtonText("忘记密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's pressed listener runs before navigation. The dialog itself is
                    // not dismissed by this button.
                    if (dialog2.getPressedListener() != null) {
                        dialog2.getPressedListener().onPressed();
                    }
                    // With an available bank, forget password opens the web page. Otherwise the
                    // in-app forget-password list opens.
                    if (hasAvailableBank) {
                        WebViewActivity.start(context, ApiUrls.FORGET_PASSWORD_URL);
                    } else {
                        //增加保存页面 entrance本地存储
                        PreferenceUtils.setParam(context, "KEY_WALLET_ENTRANCE_AND_PAY", "FORGET_PAY_PASSWORD");
                        // The forget-password entrance is stored under the key jumpByEntrance
                        // reads, before the list screen opens.
                        Intent forgetPass = new Intent(context, ForgetPayPwdListActivity.class);
                        context.startActivity(forgetPass);

                    }

                }
            });
        } else {
            // With no tries left to offer, the only button closes the dialog.
            dialog2.setLeftButtonText("知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
        }

        // Shown before returning, so any listener the caller attaches afterwards applies to a
        // visible dialog.
        dialog2.show();
        return dialog2;
    }

    //ParamsBuilder 授权流程配置信息
    public static class ParamsBuilder {
        /**
         * Fixed at construction, and it decides which setter is allowed and which branch
         * startAuthFlow takes.
         */
        final boolean isEnterprise;
        /**
         * Used only in the enterprise branch, where it selects the audit dialog's message and
         * route.
         */
        int auditStatus;
        boolean hasPassword;
        /**
         * Weak so the builder does not keep the view and its Activity alive. Null until
         * setRootView is called.
         */
        WeakReference<View> rootView;
        EarnestMoneyList.EarnestMoneyItem earnestItem;

        /**
         * Builders for personal users must call setRootView before startAuthFlow, or that method
         * throws.
         */
        public ParamsBuilder(boolean isEnterprise) {
            this.isEnterprise = isEnterprise;
        }

        /**
         * Allowed only for enterprise builders, and throws IllegalArgumentException for personal
         * ones.
         */
        public ParamsBuilder setEnterpriseParams(boolean hasPassword, int auditStatus) {
            if (!isEnterprise) {
                throw new IllegalArgumentException("非企业用户不能调用这个方法");
            }
            this.hasPassword = hasPassword;
            this.auditStatus = auditStatus;
            return this;
        }

        /**
         * Allowed only for personal builders, and throws IllegalArgumentException for enterprise
         * ones.
         */
        public ParamsBuilder setRootView(@NonNull View view) {
            if (isEnterprise) {
                throw new IllegalArgumentException("非个人用户不能调用这个方法");
            }
            this.rootView = new WeakReference<View>(view);
            return this;
        }

        /**
         * Valid for both kinds. A set item sends either flow to earnest withdrawal instead of the
         * default jump.
         */
        public ParamsBuilder setEarnestItem(@NonNull EarnestMoneyList.EarnestMoneyItem earnestItem) {
            this.earnestItem = earnestItem;
            return this;
        }
    }
}
