/*
 * Converts an auction listing into view objects. transform walks the auctions list and has each
 * AuctionCar build one AuctionCarVO, and that VO's nested car, shop, session and dynamic data come
 * from their own DTO transforms. A null auctions list, or a null car in any entry, aborts the
 * whole conversion with a NullPointerException. A missing shop, session or dynamic data block is
 * replaced by the transform of a freshly constructed default DTO.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class AuctionCarDTO implements Serializable, Transformable<List<AuctionCarVO>> {

	public List<AuctionCar> auctions;

	/**
	 * Returns a new list in the same order as auctions; a null list throws before any element is
	 * read.
	 */
	@Override
	public List<AuctionCarVO> transform() {
		if (auctions == null) throw new NullPointerException("获取数据异常");
		final List<AuctionCarVO> vo = new ArrayList<>();
		// auctions is non-null by this point, so this test only decides whether the loop runs; an
		// empty list gives an empty result.
		if (auctions != null && auctions.size() > 0) {
			for (final AuctionCar auctionCarDTO : auctions) {
				vo.add(auctionCarDTO.transform());
			}
		}
		return vo;
	}

	/**
	 * One auction entry; its transform copies every scalar field one to one into the VO, renaming
	 * snake_case to camelCase without converting any value.
	 */
	public static class AuctionCar implements Serializable, Transformable<AuctionCarVO> {

		public  AuctionSessionDTO auction_session;

		public  int id;

		public int auction_type;

		public int state;

		public boolean is_follow;

		public String bid_type;

		public boolean is_high_light;

		public boolean is_beyond_reserve_price;

		public String auction_type_text;

		public CarDTO car;

		public  ShopDTO shop;

		public  DynamicDataDTO dynamic_data;

		public String current_price;

		public String open_price;

		public int bids_count;

		public long bargain_end_time;

		public long published_at;

		public long closed_at;

		public long bargain_at;

		public  long server_time;

		public float checkout_price;

		public long preview_at;

		public float my_bid;

		public int user_state;

		public String user_state_text;

		public float my_robot_price;

		public boolean is_top_bid;

		public  String seller_type;

		@Override
		public AuctionCarVO transform() {
			// car is the only nested block treated as mandatory, and the throw comes before the VO
			// is created, so no partial result escapes.
			if (car == null) throw new NullPointerException("获取数据异常");
			final AuctionCarVO vo = new AuctionCarVO();
			vo.carVO = car.transform();
			// A null nested block is swapped for the transform of a default instance, so the VO's
			// nested views are never null; for example a missing shop yields a ShopVO with null
			// id, name and phone.
			vo.shopVO = shop == null ? new ShopDTO().transform() : shop.transform();
			vo.auctionSessionVO = auction_session == null ? new AuctionSessionDTO().transform(): auction_session.transform();
			vo.dynamicDataVO = dynamic_data==null?new DynamicDataDTO().transform():dynamic_data.transform();
			vo.id = id;
			vo.openPrice = open_price;
			vo.bidType = bid_type;
			vo.auctionType = auction_type;
			vo.isBeyondReservePrice = is_beyond_reserve_price;
			vo.state = state;
			vo.currentPrice = current_price;
			vo.auctionTypeText = auction_type_text;
			vo.bidsCount = bids_count;
			vo.bargainEndTime = bargain_end_time;
			vo.publishedAt = published_at;
			vo.closedAt = closed_at;
			vo.bargainAt = bargain_at;
			vo.serverTime = server_time;
			vo.previewAt = preview_at;
			vo.myBid = my_bid;
			vo.userState = user_state;
			vo.userStateText = user_state_text;
			vo.checkoutPrice = checkout_price;
			vo.myRobotPrice = my_robot_price;
			vo.isTopBid = is_top_bid;
			vo.sellerType = seller_type;
			vo.isFollow = is_follow;
			vo.isHighLight = is_high_light;
			return vo;
		}

	}

}
