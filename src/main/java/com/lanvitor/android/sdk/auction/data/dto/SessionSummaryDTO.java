/*
 * Holds one auction session summary and maps it into a SessionSummaryVO with camelCase field
 * names. The class serves two shapes. In a single-session response the summary sits in the nested
 * session field, which transform reads. List entries have their own fields read directly through
 * the static trans.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class SessionSummaryDTO implements Serializable,Transformable<SessionSummaryVO> {


	public int id;

	public int car_counts;

	public int car_remaining_counts;

	public String state;

	public String bid_type;

	public String province_name;

	public String shop_name;

	public String theme_name;

	public int is_on_site;

	public String city_name;

	public long bid_end_time;

	public long start_time;

	public long bargain_end_time;

	public  long server_time;

	public String notice_text;

	public boolean  notice_active;

	/**
	 * Private and read only by transform; an instance whose nested session is absent makes
	 * transform throw.
	 */
	private SessionSummaryDTO session;

	@Override
	public SessionSummaryVO transform() {
		if (session==null)  throw new NullPointerException("获取数据异常");
		return trans(session);
	}

	/**
	 * Copies every field one to one with no defaults, and is_on_site stays an int; a null argument
	 * throws a NullPointerException on the first field read.
	 */
	public static SessionSummaryVO trans(SessionSummaryDTO session) {
		final SessionSummaryVO vo = new SessionSummaryVO();
		vo.id = session.id;
		vo.carCounts = session.car_counts;
		vo.carRemainingCounts = session.car_remaining_counts;
		vo.state = session.state;
		vo.bidType = session.bid_type;
		vo.provinceName = session.province_name;
		vo.shopName = session.shop_name;
		vo.themeName = session.theme_name;
		vo.isOnSite = session.is_on_site;
		vo.cityName = session.city_name;
		vo.bidEndTime = session.bid_end_time;
		vo.startTime = session.start_time;
		vo.bargainEndTime = session.bargain_end_time;
		vo.serverTime = session.server_time;
		vo.noticeText = session.notice_text;
		vo.noticeActive = session.notice_active;
		return vo;
	}
}
