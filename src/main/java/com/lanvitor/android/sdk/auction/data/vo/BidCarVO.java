/*
 * Holds one car in the user's bidding lists and derives display texts: gray price line, cover tip,
 * price triple, session text, success and failure states, city, year and mileage. Bid and robot
 * prices are strings here: empty or null means none, and any other value must parse as a decimal
 * before StringUtil.yuanToWan converts it. state 100 to 199 counts as bidding, and carVO and
 * auctionSessionVO must be non-null before the helpers run.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.util.DateUtils;
import com.lanvitor.android.sdk.auction.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

public final class BidCarVO implements Serializable {

    public int id;

    public long bargainEndTime;

    public int state;

    public int userState;

    public String userStateText;

    public String openPrice;

    public int auctionType;//竞拍类型（单/多）

    public String bidType;//竞拍类型（保留价/无保留价）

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

    public String checkoutPrice;

    public long previewAt;

    public String auctionTypeText;

    public CountDownVO countDownVO;//倒计时数据

    public StateInfoVO stateInfoVO;

    public String myRobotPrice;//委托价

    public String myBid;//我出价

    /**
     * One hour in seconds (closedAt and serverTime are in seconds), used for the "即将结束" tag on sealed bids.
     */
    private final long SEALED_TIME_FOR_SHOW_NEARLY_END = 60 * 60;

    public boolean isSealedType() {
        return "sealed".equals(bidType);
    }

    public boolean isAuctionInBiding() {
        return state >= 100 && state < 200;
    }

    /**
     * Below state 100 shows the delegated price, from 100 up the user's own bid, each with a "未设置"
     * or "未出价" fallback when empty.
     */
    public String getPriceGray() {
        String priceGray;
        if (state < 100) {//等待
            priceGray = TextUtils.isEmpty(myRobotPrice) ? "委托价：未设置" : String.format("委托价：%s万元", StringUtil.yuanToWan(new BigDecimal(myRobotPrice)));
        } else {
            priceGray = TextUtils.isEmpty(myBid) ? "我出价：未出价" : String.format("我出价：%s万元", StringUtil.yuanToWan(new BigDecimal(myBid)));
        }
        return priceGray;
    }

    /**
     * 角标
     */

    public String getCoverTip() {
        // Sealed cars tip only the sealed bid; others take the robot price, then let myBid
        // overwrite it, so a placed bid wins. State 221 overrides every tip with the formatted
        // bargainEndTime (times 1000) plus "前确认"; otherwise null when nothing applies.
        String result = null;
        if (isSealedType()) {
            if (!TextUtils.isEmpty(myBid)) result = String.format("已投标%s万", StringUtil.yuanToWan(new BigDecimal(myBid)));
        } else {

            if (!TextUtils.isEmpty(myRobotPrice)) result = String.format("已出价%s万", StringUtil.yuanToWan(new BigDecimal(myRobotPrice)));

            if (!TextUtils.isEmpty(myBid)) result = String.format("已出价%s万", StringUtil.yuanToWan(new BigDecimal(myBid)));
        }
        if (state == 221) {
            result = DateUtils.formatAuctionCarStartTime(bargainEndTime * 1000) + "前确认";
        }
        return result;
    }

    /**
     * Same triple as the auction card, but priceTips is never assigned here, so the third entry is
     * always null.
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

        if (isSealedType()) {//密封出价
            if (isAuctionInBiding()) {//拍卖中
                price = null;
                priceSuffix = "正在投标";
                // Both times are in seconds: closedAt 5000 and serverTime 2000 leave 3000, under
                // 3600, so "即将结束" is appended.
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

        return new String[]{price, priceSuffix, priceTips};
    }


    /**
     * Returns {tick, text}: bidding gives a seconds countdown to closedAt, "live" the session
     * start, "realtime" publishedAt plus "开拍", any other type "-"; timestamps are multiplied by
     * 1000 before formatting.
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

    public boolean isNewCar() {
        return "new_car".equals(this.carVO.carType);
    }

    /**
     * Strips one trailing 市, then shortens names over four characters to four plus "..."; a null
     * name gives "-".
     */
    public String getShownCityName() {
        String cityName;
        if (this.carVO.cityName == null) {
            cityName = "-";
        } else {
            cityName = this.carVO.cityName;
            if (this.carVO.cityName.endsWith("市")) {
                cityName = this.carVO.cityName.substring(0, this.carVO.cityName.length() - 1);
            }

            if (cityName.length() > 4) {
                cityName = this.carVO.cityName.substring(0, 4) + "...";
            }
        }
        return cityName;
    }

    /**
     * A non-null beginAt needs at least four characters, or substring throws.
     */
    public String getLoadYearInfo() {
        return this.carVO.beginAt != null ? String.format("%s年", this.carVO.beginAt.substring(0, 4)) : "-";
    }

    public String getMiliege() {
        return this.carVO.mileage + "万公里";
    }

    /**
     * Only the four listed userStateText values count as success, split into awaiting payment and
     * paid; anything else, including null, yields "交易失败".
     */
    public String getSuccessState() {
        String result;
        if ("bid_succeed".equals(this.userStateText) || "bargain_succeed".equals(this.userStateText)) {
            result = "竞拍成功，等待付款";
        } else if ("online_paid".equals(this.userStateText) || "offline_paid".equals(this.userStateText)) {
            result = "竞拍成功，已付款";
        } else {
            result = "交易失败";
        }
        return result;
    }

    /**
     * Appends price, then reserve note, then bargain note. An empty currentPrice gives "-" with no
     * trailing space, so a "public" car beyond its reserve with no price reads "-已过保留价"; the
     * reserve note appears only for bidType "public".
     */
    public String getFailState() {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(this.currentPrice)) {
            builder.append("-");
        } else {
            builder.append(StringUtil.yuanToWan(new BigDecimal(this.currentPrice))).append("万 ");
        }
        if ("public".equals(this.bidType)) {
            if (this.isBeyondReservePrice) {
                builder.append("已过保留价");
            } else {
                builder.append("未过保留价");
            }
        }
        if ("bargain_failed".equals(this.userStateText)) {
            builder.append("议价失败");
        }
        return builder.toString();
    }


    /**
     * Status text paired with a highlight flag.
     */
    public static class StateInfoVO implements Serializable {

        public String text;

        public boolean highlight;
    }
}
