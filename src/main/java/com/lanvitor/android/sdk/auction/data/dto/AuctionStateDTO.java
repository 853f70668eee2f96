/*
 * Carries an auction's state and its list of operation names and turns them into an
 * AuctionStateVO.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.AuctionStateVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class AuctionStateDTO implements Serializable, Transformable<AuctionStateVO> {
	/**
	 * 拍卖状态
	 */
	public String state;

	/**
	 * 可执行操作名称
	 */
	public List<String> operation;

	@Override
	public AuctionStateVO transform() {
		final AuctionStateVO vo = new AuctionStateVO();
		// A null operation list becomes a new empty list, so the VO always holds a list; a
		// non-null one is passed on as the same list object.
		vo.operation = operation==null?new ArrayList<String>():operation;
		vo.state = state;
		return vo;
	}
}
