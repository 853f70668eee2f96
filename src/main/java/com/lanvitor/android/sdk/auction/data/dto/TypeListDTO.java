/*
 * Turns the seller type list into Option entries, pairing each type's display name with its type
 * code.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.Option;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class TypeListDTO implements Serializable, Transformable<List<Option>> {

	private List<TypeDTO> seller_types;

	public static class TypeDTO implements Serializable {

		public String seller_type;

		public String seller_name;

		public int count;

	}

	@Override
	public List<Option> transform() {
		// A null list throws, while an empty one returns an empty list; each Option constructor
		// call receives seller_name first and seller_type second.
		if (seller_types == null) throw new NullPointerException("获取数据异常");
		final List<Option> vo = new ArrayList<>();
		for (final TypeDTO typeDTO : seller_types) {
			vo.add(new Option(typeDTO.seller_name,typeDTO.seller_type));
		}
		return vo;
	}
}
