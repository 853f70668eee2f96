/*
 * Serializable auction entry for a user's list, combining nested car, shop, state, countdown and
 * session objects with raw price and time fields. getPrices picks two labelled price strings from
 * the numeric state code and converts the prices through StringUtil.yuanToWan.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.sdk.auction.util.StringUtil;

import java.math.BigDecimal;

public final class UserAuctionVO implements java.io.Serializable {

    public CarVO carVO;
    public ShopVO shopVO;
    public BidCarVO.StateInfoVO stateInfoVO;
    public CountDownVO countDownVO;
    public AuctionSessionVO auctionSessionVO;

    public int state;
    public String openPrice;
    public String currentPrice;
    public String reservePrice;
    public String bidType;
    public long serverTime;
    public long closedAt;
    public long publishedAt;
    public int auctionType;
    public String auctionTypeText;
    public long bargainAt;
    public int id;//拍卖id
    public long bargainEndTime;
    public float checkoutPrice;
    public long previewAt;
    public boolean isBeyondReservePrice;
    public int bidsCount;//投标数

    public String getCoverTip() {
        // carVO must be set; its id follows the "编号：" label.
        return "编号：" + carVO.id;
    }

    public String[] getPrices() {
        // A draft, detected by the state text "草稿", shows dashes for both prices; stateInfoVO must
        // be non-null.
        if ("草稿".equals(stateInfoVO.text)) {
            return new String[]{"-", "-"};
        }

        String startPrice = null;
        try {
            String secondPrice;
            // Codes under 100 show the opening and reserve prices. From 100 on, the reserve price
            // comes first, and the second price is the current price for 100–199, 221 and 400–499,
            // or the deal price otherwise. For example, 150 gives reserve and current, and 300
            // gives reserve and checkoutPrice.
            if (state < 100) {
                startPrice = String.format("起拍：%s万", StringUtil.yuanToWan(new BigDecimal(openPrice)));
                secondPrice = String.format("保留价：%s万", StringUtil.yuanToWan(new BigDecimal(reservePrice)));
            } else {
                startPrice = String.format("保留价：%s万", StringUtil.yuanToWan(new BigDecimal(reservePrice)));
                if ((state >= 100 && state < 200) || (state == 221) || (state >= 400 && state < 500)) {
                    secondPrice = String.format("当前价：%s万", StringUtil.yuanToWan(new BigDecimal(currentPrice)));
                } else {
                    secondPrice = String.format("成交价：%s万", StringUtil.yuanToWan(new BigDecimal(checkoutPrice)));
                }
            }

            return new String[]{startPrice, secondPrice};

        } catch (Exception e) {
            LogUtil.e("UserActionVO", e.getMessage());
            return new String[]{startPrice, null};
        } catch (Throwable t) {
            return new String[]{startPrice, null};
        }
    }
}
