/*
 * Maps a URI to a screen. CheniuRequest parses the URI, and it is accepted only when its scheme is
 * the app key string or cheniu. The path then selects the activity to open, and query parameters
 * are copied into intent extras. Returns true when a screen was launched and false for any other
 * scheme or unknown path, so callers can fall back to their own handling.
 */
package com.lanvitor.auctioncloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.ui.car.SetDelegateActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionCarsourceListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionSpotListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.RealTimeListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.SessionListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.ShopPageActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.auction.util.CheniuRequest;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.ui.MainActivity;
import com.lanvitor.cloud.yuntongpai.R;

public class UriRouter {

    /**
     * Read once when the class is initialized, so CloudApplication.getInstance() must be ready by
     * then.
     */
    public static final String SCHEME = CloudApplication.getInstance().getString(R.string.CHENIU_APPKEY);;

    public static boolean process(Context context, String uri) {
        CheniuRequest uriRequest = new CheniuRequest(uri, true);

        if (SCHEME.equals(uriRequest.getScheme()) || "cheniu".equals(uriRequest.getScheme())) {

            // Paths are compared as whole strings, so open/main matches but open/main/ or a
            // different letter case does not.
            String fullPath = uriRequest.getPath();
            Intent intent = null;

            if ("open/auc_allcars".equals(fullPath)) {
                intent = new Intent(context,
                        AuctionCarsourceListActivity.class);
            } else if ("open/auc_session".equals(fullPath)) {
                intent = new Intent(context,
                        SessionListActivity.class);
                // Query values are copied into extras as Strings, without any validation.
                String sessionId = uriRequest.getParam("sessionId");
                intent.putExtra("sessionId", sessionId);
            } else if ("open/main".equals(fullPath)) {
                intent = new Intent(context, MainActivity.class);

            } else if ("open/auc_web".equals(fullPath)) {
                intent = new Intent(context,
                        WebviewActivity.class);
                intent.putExtra("url", uriRequest.getParam("url"));
            } else if ("open/auc_delegate".equals(fullPath)) {
                intent = new Intent(context,
                        SetDelegateActivity.class);
                String aucId = uriRequest.getParam("aucId");
                intent.putExtra("aucId", aucId);
                String delegatePrice = uriRequest.getParam("delegatePrice");
                intent.putExtra("delegatePrice", delegatePrice);
            }  else if ("open/auc_shop".equals(fullPath)) {
                //店铺主页
                intent = new Intent(context,
                        ShopPageActivity.class);
                String shopid = uriRequest.getParam("shopid");
                intent.putExtra("shopid", shopid);
            }  else if ("open.present/auc_payment".equals(fullPath)) {
                //充值
                NewChargeMethodActivity.startDefault(context);
                // The charge screen is started by its own helper, so the FLAG_ACTIVITY_NEW_TASK
                // step below is not applied and the method returns here.
                return true;
            }  else if ("open/auc_public".equals(fullPath)) {
                intent = new Intent(context,
                        WebviewActivity.class);
                intent.putExtra("type", 32);
                // carId is attached only when it is present and numeric. For example, 123 is
                // stored as the Integer 123 under data, while abc is logged and the screen opens
                // without that extra.
                if(!TextUtils.isEmpty(uriRequest.getParam("carId"))){
                    try {
                        intent.putExtra("data", Integer.parseInt(uriRequest.getParam("carId")));
                    } catch (NumberFormatException e) {
                        LogUtil.e(e.getMessage());
                    }
                }
            } else if ("open/auc_spot".equals(fullPath)) {//现场拍
                intent = new Intent(context,
                        AuctionSpotListActivity.class);
                // The shop id comes from the SHOP_ID value that ShopApi.fetchShopInfo stores. The
                // empty-string default is used when that fetch has not yet succeeded.
                String shopId = (String) SharedPreferencesUtils.getParam(context, "SHOP_ID", "");
                intent.putExtra("shopId", shopId);
            } else if ("open/auc_realtime".equals(fullPath)) {//实时拍
                intent = new Intent(context, RealTimeListActivity.class);
            } else if ("open.present/auc_myWallet".equals(fullPath)) {
                intent = new Intent(context, WalletActivity.class);
            } else if ("open/webv".equals(fullPath)) {
                intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", uriRequest.getParam("url"));
            }



            // An unmatched path leaves intent null, so the method falls through and returns false.
            if (intent != null) {
                // Needed because context may be an Application or Service, which cannot start an
                // activity outside a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }

        return false;
    }
}
