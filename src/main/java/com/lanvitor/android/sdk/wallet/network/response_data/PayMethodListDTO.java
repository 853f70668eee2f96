/*
 * Describes the payment channel list: the items to offer, plus an optional ad banner and an extra
 * channel entry. The visibility of the banner and the extra entry is carried as a string flag.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.util.List;

/**
 * 获取支付渠道 data
 */
public final class PayMethodListDTO implements java.io.Serializable {
    public List<PayMethodDTO> items;
    public ADChannel adChannel;
    public ExtraChannel extraChannel;

    public static final class PayMethodDTO implements java.io.Serializable {
        public String channelName; //渠道名字
        public String title;
        public String intro;
        public String usableLogoUrl;
        public String disableLogoUrl;
        /**
         * Stays -1 unless a value is assigned.
         */
        public long indexId = -1;
    }

    public static class ADChannel implements java.io.Serializable {
        public String picUrl;
        public String linkUrl; // 跳转的link
        public String isShow; // 展示状态

        /**
         * Only the exact string "1" shows the ad; null, "0" or any other value hides it.
         */
        public boolean isShowAd() {
            return "1".equals(isShow);
        }
    }

    public static class ExtraChannel implements java.io.Serializable {
        public String title;
        public String usableLogoUrl;
        public String linkUrl;
        public String isShow;
        public String intro;

        /**
         * Same "1" rule as ADChannel.isShowAd.
         */
        public boolean isShow() {
            return "1".equals(isShow);
        }
    }
}
