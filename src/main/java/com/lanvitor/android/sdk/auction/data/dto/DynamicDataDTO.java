/*
 * Carries the changing part of an auction, its price, state and timestamps, and copies it field by
 * field into an AuctionTimes object.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.AuctionTimes;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class DynamicDataDTO implements Serializable, Transformable<AuctionTimes> {

	public  int id;

	public int state;

	public boolean is_beyond_reserve_price;

	public int auction_type;

	public String current_price;

	public long bargain_end_time;

	public long published_at;

	public long closed_at;

	public long bargain_at;

	public  long server_time;

	public long preview_at;

	/**
	 * Reads no nested objects and checks nothing, so it never throws; a default instance, used by
	 * AuctionCar when dynamic_data is missing, gives zero ids and times and a null current price.
	 */
	@Override
	public AuctionTimes transform() {
		final AuctionTimes vo = new AuctionTimes();
		vo.id = id;
		vo.currentPrice = current_price;
		vo.isBeyondReservePrice = is_beyond_reserve_price;
		vo.state = state;
		vo.auctionType = auction_type;
		vo.bargainEndTime = bargain_end_time;
		vo.publishedAt = published_at;
		vo.closedAt = closed_at;
		vo.bargainAt = bargain_at;
		vo.serverTime = server_time;
		vo.previewAt = preview_at;
		return vo;
	}
}
