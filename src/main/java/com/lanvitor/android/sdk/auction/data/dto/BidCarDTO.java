/*
 * Converts a list of bid entries into BidCarVO objects. The outer transform walks auctions, and
 * each BidCar builds its VO, delegating car, shop, state info, countdowns and auction session to
 * their own transforms. A null auctions list, or any entry with a null car, throws a
 * NullPointerException. Other missing nested blocks are filled from default-constructed DTOs.
 * Prices such as checkout_price, my_bid and my_robot_price arrive here as strings and stay
 * strings.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class BidCarDTO implements Serializable, Transformable<List<BidCarVO>> {

	/**
	 * Private and never assigned in this class; it is read only by transform.
	 */
	private List<BidCar> auctions;

	public static class BidCar implements Serializable, Transformable<BidCarVO> {
		public int id;

		public String open_price;

		public String bid_type;

		public int auction_type;

		public boolean is_beyond_reserve_price;

		public int state;

		public CarDTO car;

		public ShopDTO shop;

		public StateInfo state_info;

		public CountDownDTO countdowns;

		public String current_price;

		public String auction_type_text;

		public int bids_count;

		public long bargain_end_time;

		public long published_at;

		public long closed_at;

		public long bargain_at;

		public long server_time;

		public String checkout_price;

		public long preview_at;

		public String my_bid;

		public int user_state;

		public String user_state_text;

		public String my_robot_price;

		public  AuctionSessionDTO auction_session;

		@Override
		public BidCarVO transform() {
			// The check comes first, so an entry without a car fails before any partial VO is
			// built.
			if (car == null) throw new NullPointerException("获取数据异常");
			final BidCarVO vo = new BidCarVO();
			vo.carVO = car.transform();
			vo.shopVO = shop == null ? new ShopDTO().transform() : shop.transform();
			// Each null nested block is replaced by the transform of a new default instance; for
			// example a missing state_info yields a StateInfoVO with highlight false and text
			// null.
			vo.stateInfoVO = state_info == null ? new StateInfo().transform() : state_info.transform();
			vo.countDownVO = countdowns == null ? new CountDownDTO().transform() : countdowns.transform();
			vo.auctionSessionVO = auction_session == null ? new AuctionSessionDTO().transform(): auction_session.transform();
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
			return vo;
		}
	}

	/**
	 * State label for a bid entry; transform copies the highlight flag and the text unchanged.
	 */
	public static class StateInfo implements Serializable, Transformable<BidCarVO.StateInfoVO> {

		//是否高亮显示
		public boolean highlight;
		//状态描述文案
		public String text;

		@Override
		public BidCarVO.StateInfoVO transform() {
			final BidCarVO.StateInfoVO stateInfoVO = new BidCarVO.StateInfoVO();
			stateInfoVO.text = text;
			stateInfoVO.highlight = highlight;
			return stateInfoVO;
		}
	}

	/**
	 * There is no separate emptiness test here: for an empty list the loop runs zero times and an
	 * empty list is returned.
	 */
	@Override
	public List<BidCarVO> transform() {
		if (auctions == null) throw new NullPointerException("获取数据异常");
		final List<BidCarVO> vo = new ArrayList<>();
		for (final BidCar bidCar : auctions) {
			vo.add(bidCar.transform());
		}
		return vo;
	}

}
