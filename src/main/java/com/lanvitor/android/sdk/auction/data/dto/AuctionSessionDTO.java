/*
 * Holds the session block of an auction response and copies its nine fields into a new
 * AuctionSessionVO, renaming each from snake_case to camelCase.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.AuctionSessionVO;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class AuctionSessionDTO implements Serializable, Transformable<AuctionSessionVO> {

	public  int id;

	public  String theme_name;

	public int car_success_counts;

	public int car_remaining_counts;

	public int car_counts;

	public String state;

	public String bid_type;

	public long start_time;

	public long bid_end_time;

	/**
	 * Performs no null checks and no conversion; a default instance, which the auction DTOs use
	 * for a missing session, gives zero ids, counts and times and a null state, bid type and theme
	 * name.
	 */
	@Override
	public AuctionSessionVO transform() {
		final AuctionSessionVO auctionSessionVO = new AuctionSessionVO();
		auctionSessionVO.id = id;
		auctionSessionVO.themeName = theme_name;
		auctionSessionVO.carSuccessCounts = car_success_counts;
		auctionSessionVO.carRemainingCounts = car_remaining_counts;
		auctionSessionVO.carCounts = car_counts;
		auctionSessionVO.state = state;
		auctionSessionVO.bidType = bid_type;
		auctionSessionVO.startTime = start_time;
		auctionSessionVO.bidEndTime = bid_end_time;
		return auctionSessionVO;
	}
}
