/*
 * Turns a protocol URL string into a screen launch. process parses the string with CheniuRequest
 * and accepts it only when the scheme is "cheniu" or the value of AuctionManager.getScheme(). It
 * then compares the path (the text after "://", without query or trailing slash) against the OPEN_
 * constants. On a match it builds an Intent with the needed query parameters as extras and starts
 * it in a new task. The boolean result tells the caller whether the URL was handled: false for a
 * foreign scheme or an unknown path.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.ui.car.SetDelegateActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionCarsourceListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.RealTimeListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.SessionListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.ShopPageActivity;
import com.lanvitor.android.sdk.auction.ui.order.MyAuctionOrderListActivity;
import com.lanvitor.android.sdk.auction.ui.order.PayinfoActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;

public class AuctionProtocolProcessor {
    public static final String SCHEME = "cheniu";
    public static final String TAOBAO_SCHEME = "taobao";
    public static final String OPEN_SESSION = "open/auc_session";
    public static final String OPEN_ALL_CAR = "open/auc_allcars";
    public static final String OPEN_DELEGATE = "open/auc_delegate";
    public static final String OPEN_WEB = "open/auc_web";
    public static final String OPEN_SHOP = "open/auc_shop";
    /**
     * This path uses "open.present" where the others use "open", and it is matched literally.
     */
    public static final String OPEN_WALLET_CHOOSE = "open.present/auc_payment";
    public static final String OPEN_ORDER_LIST = "open/auc_order";
    public static final String OPEN_AUCTION_DETAIL = "open/auc_aucdetail";
    public static final String OPEN_PAYINFO = "open/auc_payinfo";
    public static final String OPEN_REAL_TIME = "open/auc_realtime";
    public static final String OPEN_PUBLISH = "open/auc_public";

    public static boolean process(Context context, String protocol) {
        CheniuRequest request = new CheniuRequest(protocol, true);
        // A string CheniuRequest rejects leaves the scheme empty, so it matches neither scheme and
        // process returns false. AuctionManager.getScheme() must not return null, because equals
        // is called on it.
        if (SCHEME.equals(request.getScheme()) || AuctionManager.getScheme().equals(request.getScheme())) {
            Intent intent = null;
            String path = request.getPath();
            if (OPEN_ALL_CAR.equals(path)) {
                intent = new Intent(context, AuctionCarsourceListActivity.class);
            } else if (OPEN_SESSION.equals(path)) {
                intent = new Intent(context, SessionListActivity.class);
                // getParam returns the URL-decoded first value, or null when the parameter is
                // absent; a null is still put as the extra.
                intent.putExtra("sessionId", request.getParam("sessionId"));
            } else if (OPEN_WEB.equals(path)) {
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", request.getParam("url"));
            } else if (OPEN_DELEGATE.equals(path)) {
                intent = new Intent(context, SetDelegateActivity.class);
                intent.putExtra("aucId", request.getParam("aucId"));
                intent.putExtra("delegatePrice", request.getParam("delegatePrice"));
            } else if (OPEN_SHOP.equals(path)) {
                intent = new Intent(context, ShopPageActivity.class);
                intent.putExtra("shopid", request.getParam("shopid"));
            } else if (OPEN_WALLET_CHOOSE.equals(path)) {
                // The wallet screen is started by its own helper, so this branch returns at once
                // and skips the flag and startActivity code below.
                NewChargeMethodActivity.startDefault(context);
                return true;
            } else if (OPEN_ORDER_LIST.equals(path)) {
                intent = new Intent(context, MyAuctionOrderListActivity.class);
            } else if (OPEN_PUBLISH.equals(path)) {
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("type", WebviewActivity.TYPE_PUBLISH);
                // The "data" extra is added only when carId is present and numeric. A non-numeric
                // value is logged, and the screen still opens without it.
                if (!TextUtils.isEmpty(request.getParam("carId"))) {
                    try {
                        intent.putExtra("data", Integer.parseInt(request.getParam("carId")));
                    } catch (NumberFormatException e) {
                        LogUtil.e(e.getMessage());
                    }
                }
            } else if (OPEN_AUCTION_DETAIL.equals(path)) {
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("type", WebviewActivity.TYPE_AUCTION_DETAIL);
                try {
                    // A missing auctionId makes Integer.parseInt(null) throw
                    // NumberFormatException. The catch logs it, and the detail screen still opens
                    // without "data-2".
                    intent.putExtra("data-2", Integer.parseInt(request.getParam("auctionId")));
                } catch (NumberFormatException e) {
                    LogUtil.e(e.getMessage());
                }

            } else if (OPEN_PAYINFO.equals(path)) {
                intent = new Intent(context, PayinfoActivity.class);
                try {
                    // The same applies to order_id: if it is missing or not numeric,
                    // PayinfoActivity opens without the extra.
                    intent.putExtra("order_id", Integer.parseInt(request.getParam("order_id")));
                } catch (NumberFormatException e) {
                    LogUtil.e(e.getMessage());
                }
            } else if (OPEN_REAL_TIME.equals(path)) {
                intent = new Intent(context, RealTimeListActivity.class);
            }

            if (intent == null) {
                return false;
            } else {
                // FLAG_ACTIVITY_NEW_TASK is needed because the caller's context may not be an
                // Activity. Android refuses startActivity from a non-Activity context without this
                // flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
