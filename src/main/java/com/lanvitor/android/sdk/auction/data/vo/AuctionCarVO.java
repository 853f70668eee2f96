/*
 * Holds one auction car for display and derives card texts from its fields: cover tip, price
 * triple, session text, shortened city name, registration year and mileage. state 100 to 199
 * counts as bidding, and bidType "sealed" replaces price texts with sealed-bid phases. The helpers
 * dereference carVO and auctionSessionVO without null checks, so both must be set first.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.util.DateUtils;
import com.lanvitor.android.sdk.auction.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

public final class AuctionCarVO implements Serializable {

    public int id;

    public long bargainEndTime;

    public int state;

    public int userState;

    public boolean isTopBid;//是否最高价

    public String userStateText;

    public String sellerType;

    public String openPrice;

    public int auctionType;//竞拍类型（单/多）

    public String bidType;//竞拍类型（保留价/无保留价）

    public boolean isHighLight;//是否变价

    public boolean isBeyondReservePrice;//是否过了保留价

    public CarVO carVO;//车源数据

    public AuctionSessionVO auctionSessionVO;//场次数据

    public String currentPrice;

    public int bidsCount;//出价次数

    public ShopVO shopVO;//商户信息

    public long bargainAt;//议价时间

    public long closedAt;//一口价的拍卖结束时间

    public long publishedAt;//一口价的拍卖开始时间

    public long serverTime;//服务器时间

    public float checkoutPrice;

    public long previewAt;

    public String auctionTypeText;

    public AuctionTimes dynamicDataVO;

    public boolean isFollow;//是否关注

    public float myRobotPrice;//委托价

    public float myBid;//我出价

    /**
     * One hour in seconds. Sealed bids closing sooner than this get the "即将结束" tag.
     */
    private final long SEALED_TIME_FOR_SHOW_NEARLY_END = 60 * 60;

    public boolean isSealedType() {
        return "sealed".equals(bidType);
    }

    /**
     * Half-open range: 100 and 199 count as bidding, 200 does not; getPrice treats values below
     * 100 as not yet started.
     */
    public boolean isAuctionInBiding() {
        return state >= 100 && state < 200;
    }

    /**
     * myBid and myRobotPrice are floats where any positive value means one was placed and 0 means
     * none.
     */
    private boolean hasBid() {
        return myBid > 0;
    }

    private boolean hasRobotDelegatePrice() {
        return myRobotPrice > 0;
    }

    public boolean isNewCar() {
        return "new_car".equals(this.carVO.carType);
    }

    /**
     * Later checks overwrite earlier ones: the follow reminder (outside the detail view), then
     * "已投标" for a sealed bidding car with a bid, otherwise "已出价" while bidding with a bid, then
     * "已设置委托价" when a robot price exists. A followed, non-sealed, bidding car with myBid 5 and no
     * robot price gives "已出价"; null when nothing matches.
     */
    public String getCoverTip(boolean fromDetail) {
        String result = null;
        if (isFollow && !fromDetail) {
            result = "已设置开拍提醒";
        }
        if (isSealedType() && isAuctionInBiding() && hasBid()) {
            result = "已投标";
        } else {
            if (isAuctionInBiding()) {//拍卖中
                if (hasBid()) result = "已出价";
            }

            if (hasRobotDelegatePrice()) {
                result = "已设置委托价";
            }
        }
        return result;
    }

    /**
     * Drops one trailing 市, then cuts names longer than four characters to four plus "..."; a
     * five-character name ending in 市 becomes four characters without "...", and a null name shows
     * "-".
     */
    public String getShownCityName() {
        String cityName;
        if (this.carVO.cityName == null) {
            cityName = "-";
        } else {
            cityName = this.carVO.cityName;
            if (this.carVO.cityName.endsWith("市")) {
                cityName = this.carVO.cityName.substring(0, this.carVO.cityName.length()-1);
            }

            if (cityName.length() > 4) {
                cityName = this.carVO.cityName.substring(0, 4) + "...";
            }
        }
        return cityName;
    }

    /**
     * A non-null beginAt shorter than four characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getLoadYearInfo() {
        return this.carVO.beginAt != null ? String.format("%s年", this.carVO.beginAt.substring(0, 4)) : "-";
    }


    public String getMiliege() {
        return this.carVO.mileage + "万公里";
    }

    /**
     * Returns {price, suffix, tip}, any of which may be null. Outside bidding openPrice must parse
     * as a decimal, or new BigDecimal throws NumberFormatException.
     */
    public String[] getPrice() {

        String price, priceSuffix, priceTips = null;
        if (isAuctionInBiding()) {//拍卖中
            if (!TextUtils.isEmpty(this.currentPrice)) {
                price = StringUtil.yuanToWan(new BigDecimal(this.currentPrice));
                priceSuffix = "万";
            } else {
                price = "-";
                priceSuffix = null;
            }
        } else {
            price = StringUtil.yuanToWan(new BigDecimal(this.openPrice));
            priceSuffix = "万起拍";
        }

        // Sealed bids drop the price and report the phase: waiting below 100, bidding, or ended
        // from 200 up.
        if (isSealedType()) {//密封出价
            if (isAuctionInBiding()) {//拍卖中
                price = null;
                priceSuffix = "正在投标";
                // closedAt and serverTime are in seconds, like the window.
                if (this.closedAt - this.serverTime < SEALED_TIME_FOR_SHOW_NEARLY_END) {
                    priceSuffix = priceSuffix + " 即将结束";
                }
            } else if (this.state < 100) {
                price = null;
                priceSuffix = "等待投标开始";
            } else {
                price = null;
                priceSuffix = "投标结束";
            }
        }

        if (this.isTopBid) {
            priceTips = "我是最高价";
        }

        return new String[]{price, priceSuffix, priceTips};
    }


    /**
     * Returns {tick, text}: while bidding, tick formats the seconds left until closedAt; otherwise
     * text comes from the session start for "live", publishedAt plus "开拍" for "realtime", and "-"
     * for other types. Times are multiplied by 1000 before formatting, so 60 becomes 60000.
     */
    public String[] getSession() {
        String tick = null, text = null;
        if ("sealed".equals(this.auctionSessionVO.bidType)) {

        } else {
            if (isAuctionInBiding()) {//拍卖中
                tick = DateUtils.formatSecond(this.closedAt - this.serverTime);

            } else if ("live".equals(this.auctionTypeText)) {
                if (this.auctionSessionVO.startTime > 0) {
                    text = DateUtils.formatAuctionCarStartTime(this.auctionSessionVO.startTime * 1000);
                    if (!TextUtils.isEmpty(this.auctionSessionVO.themeName)) {
                        text += "场";
                    }
                }
            } else if (!"realtime".equals(this.auctionTypeText)) {
                text = "-";
            } else {
                if (this.publishedAt > 0) {
                    text = DateUtils.formatAuctionCarStartTime(this.publishedAt * 1000) + "开拍";
                }
            }
        }
        return new String[]{tick, text};
    }
}
