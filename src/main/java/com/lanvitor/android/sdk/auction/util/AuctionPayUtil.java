/*
 * Handles the buyer's next step on an order in one of two ways. One is a confirmation dialog that,
 * once accepted, sends a signed confirmPayment request. The other is the wallet's separate-order
 * payment screen. PayOrConfirm picks the branch from order.isConfirm(). gotoConfirm shows the
 * dialog, and its positive button calls confirmService. confirmService signs the order code with
 * tradeSign, an upper-case MD5 hex of the code plus a fixed salt. It runs the request on the io
 * scheduler and calls back on the main thread.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api.AuctionApiClient;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.widgets.dialog.CommonDialog;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

public class AuctionPayUtil {
    public static void PayOrConfirm(Context context, OrderVO order, Func0<Void> callback) {
        String orderCode = order.orderCode;
        String appName = order.appName;
        // Only the confirm path passes the callback on; the payment path never calls it. The
        // dialog message differs depending on whether appName is empty.
        if (order.isConfirm()) {
            int msgRes = TextUtils.isEmpty(appName) ?
                    AuctionResources.StringRes.confirm_get_car_alert_message_from_not_cheniu :
                    AuctionResources.StringRes.confirm_get_car_alert_message;
            gotoConfirm(context, msgRes, orderCode, callback);
        } else {
            orderPay(context, orderCode);
        }
    }

    public static void gotoConfirm(Context context, int msgRes, final String orderCode, final Func0<Void> callback) {
        new CommonDialog.Builder(context).setMessage(msgRes)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the request starts. The negative button only
                        // dismisses the dialog and sends nothing.
                        dialog.dismiss();
                        confirmService(orderCode, callback);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public static void confirmService(String orderId, final Func0<Void> callback) {
        // retry(3) resubscribes after an error, so the request can run up to four times, and the
        // error toast appears only after the last attempt fails. A non-2xx HTTP response is not an
        // error here, so it triggers neither the callback nor the toast.
        AuctionApiClient.getAuctionApi().confirmPayment(orderId, tradeSign(orderId)).retry(3).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response<ResponseBody>>() {
            @Override
            public void call(Response<ResponseBody> resp) {
                if (resp.isSuccessful()) {
                    callback.call();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtils.show("确认失败");
                LogUtil.e("Confirm fail");
            }
        });
    }

    private static final String ORDER_CODE_SALT = "<ORDER_CODE_SALT>";

    /**
     * The sign is uppercase(md5(orderCode + salt)), so the server receives 32 upper-case hex
     * characters.
     */
    public static String tradeSign(String orderCode) {
        return md5(orderCode + ORDER_CODE_SALT).toUpperCase();
    }

    /**
     * Returns an empty string if the digest throws, since the catch leaves result unchanged.
     */
    public static String md5(String string) {
        String result = "";
        StringBuffer hex = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes(Charset.forName("UTF-8")));
            byte[] bf = md.digest();
            for (int i = 0; i < bf.length; i++) {
                // Masking with 0xff turns the signed byte into 0–255. Values below 16 get a
                // leading "0", so each byte is exactly two hex characters: byte 0x0a becomes "0a",
                // not "a". This keeps the output at 32 characters.
                int c = bf[i] & 0xff;
                if (c < 16)
                    hex.append("0");
                hex.append(Integer.toHexString(c));
            }
            result = hex.toString();
        } catch (Exception e) {
        }
        return result;
    }

    public static void orderPay(Context context, String orderCode) {
        // Passes the current account's user id from the Sdk provider, together with the fixed
        // "cheniu_user" tag.
        PayUtils.openSeparateOrders(context, orderCode, Sdk.getProvider().getAccountInfo().getUserId(), "cheniu_user");
    }
}
