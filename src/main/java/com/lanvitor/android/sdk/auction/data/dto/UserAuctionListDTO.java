/*
 * Turns a deserialized list of a user's auctions into UserAuctionVO view objects. The outer
 * transform walks auctions and hands each entry to UserCarDTO.transform, which builds the view
 * object from nested car, shop, state info, countdown and session DTOs plus flat scalar fields.
 * Both levels throw NullPointerException carrying 获取数据异常 when a required part is absent, so a null
 * list or any entry without a car aborts the whole conversion rather than returning a partial
 * list.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.UserAuctionVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class UserAuctionListDTO implements Serializable, Transformable<List<UserAuctionVO>> {

    public List<UserCarDTO> auctions;

    @Override
    public List<UserAuctionVO> transform() {
        // A null list counts as a bad response and throws; an empty list is allowed and yields an
        // empty result.
        if (auctions == null) {
            throw new NullPointerException("获取数据异常");
        }
        // The output keeps input order, with one view object per entry.
        List<UserAuctionVO> result = new ArrayList<>();
        if (auctions != null && auctions.size() > 0) {
            if (auctions != null && auctions.size() > 0) {
                for (UserCarDTO userCarDTO : auctions) {
                    result.add(userCarDTO.transform());
                }
            }
            return result;
        }
        return result;
    }

    /**
     * One auction entry in snake_case fields; transform copies them into the camel-case fields of
     * UserAuctionVO.
     */
    public static class UserCarDTO implements Serializable, Transformable<UserAuctionVO> {
        public CarDTO car;
        public AuctionSessionDTO auction_session;
        public BidCarDTO.StateInfo state_info;
        public ShopDTO shop;
        public CountDownDTO countdowns;

        public int id;
        public String open_price;
        public String bid_type;
        public int auction_type;
        public boolean is_beyond_reserve_price;
        public int state;
        public String current_price;
        public String auction_type_text;
        public int bids_count;
        public long bargain_end_time;
        public long published_at;
        public long closed_at;
        public long bargain_at;
        public long server_time;
        public long preview_at;
        public String reserve_price;
        public float checkout_price;
        @Override
        public UserAuctionVO transform() {
            // car is the only required nested part; its absence throws with the same message as
            // the list check.
            if (car == null) {
                throw new NullPointerException("获取数据异常");
            }
            UserAuctionVO userAuctionVO = new UserAuctionVO();
            userAuctionVO.carVO = car.transform();
            // Each optional nested DTO falls back to a freshly constructed default instance, so a
            // missing part is still converted rather than leaving the view field unset.
            userAuctionVO.shopVO = shop == null ? new ShopDTO().transform() : shop.transform();
            userAuctionVO.stateInfoVO = state_info == null ? new BidCarDTO.StateInfo().transform() : state_info.transform();
            userAuctionVO.countDownVO = countdowns == null ? new CountDownDTO().transform() : countdowns.transform();
            userAuctionVO.auctionSessionVO = auction_session == null ? new AuctionSessionDTO().transform() : auction_session.transform();

            // Scalars are copied unchanged; prices stay strings except checkout_price, which is a
            // float.
            userAuctionVO.id = id;
            userAuctionVO.openPrice = open_price;
            userAuctionVO.bidType = bid_type;
            userAuctionVO.auctionType = auction_type;
            userAuctionVO.isBeyondReservePrice = is_beyond_reserve_price;
            userAuctionVO.state = state;
            userAuctionVO.currentPrice = current_price;
            userAuctionVO.auctionTypeText = auction_type_text;
            userAuctionVO.bidsCount = bids_count;
            userAuctionVO.bargainEndTime = bargain_end_time;
            userAuctionVO.publishedAt = published_at;
            userAuctionVO.closedAt = closed_at;
            userAuctionVO.bargainAt = bargain_at;
            userAuctionVO.serverTime = server_time;
            userAuctionVO.previewAt = preview_at;
            userAuctionVO.reservePrice = reserve_price;
            userAuctionVO.checkoutPrice = checkout_price;
            return userAuctionVO;
        }
    }
}
