/*
 * Turns a brand list into generic Option entries for selection lists. Each brand's code becomes
 * the value, its name the label, its image the icon URL and initialsLetter the keyword.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.Option;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class BrandListDTO implements Serializable, Transformable<List<Option>> {

	public List<BrandDTO> brands;

	/**
	 * Plain holder with no transform of its own; BrandListDTO reads its fields directly.
	 */
	public static class BrandDTO implements Serializable {

		public  String image;

		public  String code;

		public  String initialsLetter;

		public  String name;

	}

	@Override
	public List<Option> transform() {
		// A null brands list throws, while an empty one returns an empty list; the order of brands
		// is kept.
		if (brands == null) throw new NullPointerException("获取数据异常");

		final List<Option> vo = new ArrayList<>();
		if (brands != null && brands.size() > 0) {
			for (final BrandDTO brandDTO : brands) {
				final Option option = new Option();
				option.setValue(brandDTO.code);
				option.setLabel(brandDTO.name);
				option.setIconUrl(brandDTO.image);
				option.setKeyword(brandDTO.initialsLetter);
				vo.add(option);
			}
		}
		return vo;
	}
}
