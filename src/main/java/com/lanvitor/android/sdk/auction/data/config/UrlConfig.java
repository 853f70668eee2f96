/*
 * Chooses the hosts and page URLs for the current build once, when the class is first used, and
 * keeps them in static fields. PRE and PROD share one set of hosts that differ only in apiHost,
 * while every other build type uses the test set. The final local page URLs are then resolved from
 * AuctionManager.application, and two URLs are the same in every build.
 */
package com.lanvitor.android.sdk.auction.data.config;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.util.StringUtil;
import com.lanvitor.android.sdk.sdkbase.BuildType;

public class UrlConfig {

    public static String apiHost;
    public static String paimaiHost;
    public static String fayeUrl;
    public static String f2eHost;
    public static String cmsHost;
    public static String f2eAssetsHost;
    public static String hostVersion;
    public static String homepageUrl;

    public static String bargainDetailUrl;
    public static String shopDetailUrl;

    public static final String auctionDetailUrl;
    public static final String auctionPublishUrl;
    public static final String publishJockeyZipUrl;
    public static final String auctionHomeUrl;

    static {
        // AuctionManager.buildType and AuctionManager.application are read only here, once, so
        // both must be set before anything touches UrlConfig; later changes to them do not reach
        // these fields.
        if ((AuctionManager.buildType == BuildType.PRE) || (AuctionManager.buildType == BuildType.PROD)) {
            if (AuctionManager.buildType == BuildType.PROD) {
                apiHost = "https://api.example";
            } else {
                apiHost = "http://api.prepub.example";
            }

            paimaiHost = "https://auction.example";
            fayeUrl = "wss://fayes.example/faye";
            f2eHost = "http://f2e-assets.example";
            cmsHost = "http://cms.example";
            f2eAssetsHost = "http://f2e-assets.example";
            hostVersion = "pro_ver";

            homepageUrl = "http://f2e-assets.example/app/homepage/j_index";
            // The %d and %s placeholders in these URLs are left to be filled in later with the id
            // and shop values.
            bargainDetailUrl = "http://f2e-assets.example/app/bargain/j_detail?id=%d";
            shopDetailUrl = "https://h5.example/shopDetail/jk_shopDetail.html?shopId=%s&isAboutUs=%d";

        } else {
            apiHost = "http://api-dev.example:8021";

            paimaiHost = "http://test1.auction-test.example";
            fayeUrl = "wss://auction-test1.example/faye";
            f2eHost = "http://f2e.example";
            cmsHost = "http://cms.example";
            f2eAssetsHost = "http://f2e.example";
            hostVersion = "dev_ver";

            homepageUrl = "http://f2e.example/app/homepage/j_index";
            bargainDetailUrl = "http://f2e.example/app/bargain/j_detail?id=%d";
            shopDetailUrl = "http://openapi.img.example/shopDetail/jk_shopDetail.html?shopId=%s&isAboutUs=%d";
        }

        // The id stays as a %d placeholder, while serverVer already carries the paimaiHost chosen
        // above.
        auctionDetailUrl = StringUtil.getAbsoluteLocalUrl(AuctionManager.application, "/auction_detail/index.html?id=%d&serverVer=" + paimaiHost);
        auctionPublishUrl = StringUtil.getAbsoluteLocalUrl(AuctionManager.application, "/auction_publish/index.html");
        publishJockeyZipUrl = "http://res.img.example/publish_jockey_test1/%d.zip";
        auctionHomeUrl = "https://h5.m.taobao.com/paimai/v2/auction/auctionHome.html";
    }
}
