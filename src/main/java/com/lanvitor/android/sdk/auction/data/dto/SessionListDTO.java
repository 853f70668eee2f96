/*
 * Converts a list of session summaries into SessionSummaryVO objects in the same order; a null
 * list throws a NullPointerException.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class SessionListDTO implements Serializable, Transformable<List<SessionSummaryVO>> {

	public List<SessionSummaryDTO> sessions;

	@Override
	public List<SessionSummaryVO> transform() {
		if (sessions == null) throw new NullPointerException("获取数据异常");
		final List<SessionSummaryVO> vo = new ArrayList<>();
		for (final SessionSummaryDTO session : sessions) {
			// Calls the static trans on the element itself. The element's own transform would
			// instead read its nested session field and throw if that field is null.
			vo.add(SessionSummaryDTO.trans(session));
		}
		return vo;
	}

}
