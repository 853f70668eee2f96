/*
 * Holds the countdown timing block of a bid entry and copies all ten fields unchanged into a
 * CountDownVO. Remaining times and absolute times pass through with no arithmetic against
 * server_time.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.CountDownVO;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class CountDownDTO implements Serializable,Transformable<CountDownVO> {

	//是否是疯狂竞价
	public boolean is_crazy;

	//竞价截止时间
	public long bid_end_time;

	//距离成交截止时间
	public long deal_remain_time;

	//距离拍卖关闭时间
	public long close_remain_time;

	//剩余时间
	public long remain_time;

	//总时间
	public  long all_time;

	//拍卖结束时间
	public long closed_at;

	//距离竞价开始时间
	public  long start_remain_time;

	//距离竞价结束时间
	public long end_remain_time;

	//系统当前时间
	public long server_time;

	/**
	 * Needs no null checks because every field is a primitive; a default instance, which BidCar
	 * uses when countdowns is missing, yields all zeros and is_crazy false.
	 */
	@Override
	public CountDownVO transform() {
		final CountDownVO vo = new CountDownVO();
		vo.isCrazy = is_crazy;
		vo.closeRemainTime = close_remain_time;
		vo.remainTime = remain_time;
		vo.allTime = all_time;
		vo.closedAt = closed_at;
		vo.endRemainTime = end_remain_time;
		vo.startRemainTime = start_remain_time;
		vo.bidEndTime = bid_end_time;
		vo.serverTime = server_time;
		vo.dealRemainTime = deal_remain_time;
		return vo;
	}
}
