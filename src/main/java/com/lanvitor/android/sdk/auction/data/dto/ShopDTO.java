/*
 * Copies a shop's id, name, phone, logo and address fields into a ShopVO.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.ShopVO;

import java.io.Serializable;

import retrofit2.ext.Transformable;

public class ShopDTO implements Serializable, Transformable<ShopVO> {

	public String id;

	public String name;

	public String phone;

	public String logo;

	public String addresscall;

	@Override
	public ShopVO transform() {
		final ShopVO vo = new ShopVO();
		vo.id = id;
		vo.name = name;
		vo.phone = phone;
		// A null logo is replaced on the DTO itself before copying, so the VO's logo is never null
		// and later calls on this DTO see the replaced value too.
		if (logo == null) {
			logo = "";
		}
		vo.logo = logo;
		vo.addresscall = addresscall;
		return vo;
	}
}
