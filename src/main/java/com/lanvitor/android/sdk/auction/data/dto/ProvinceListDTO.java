/*
 * Turns a province list into ProvinceVO objects, each holding the province name and a list of City
 * entries built from the city names. A null provinces list, or a null cities list in any province,
 * throws a NullPointerException and stops the whole conversion. An empty provinces list gives an
 * empty result.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.ProvinceVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class ProvinceListDTO implements Serializable, Transformable<List<ProvinceVO>> {

	private List<ProvinceDTO> provinces;

	/**
	 * Implements the raw Transformable, so transform returns Object; typed callers use
	 * toProvinceVO, which transform simply calls.
	 */
	public static class ProvinceDTO implements Transformable {
		public String name;
		public List<CityDTO> cities;

		@Override
		public Object transform() {
			return toProvinceVO();
		}

		public ProvinceVO toProvinceVO() {
			if (cities == null) throw new NullPointerException("获取数据异常");
			final ProvinceVO provinceVO = new ProvinceVO();
			provinceVO.provinceName = name;
			provinceVO.cities = new ArrayList<>();
			for (final CityDTO cityDTO : cities) {
				// Only the city name is carried over, and each city becomes a new ProvinceVO.City
				// in list order.
				provinceVO.cities.add(new ProvinceVO.City(cityDTO.name));
			}
			return provinceVO;
		}
	}

	public static class CityDTO implements Serializable {
		public String name;
	}

	@Override
	public List<ProvinceVO> transform() {
		if (provinces == null) throw new NullPointerException("获取数据异常");
		final List<ProvinceVO> vo = new ArrayList<>();
		if (provinces != null && provinces.size() > 0) {
			for (final ProvinceDTO provinceDTO : provinces) {
				vo.add(provinceDTO.toProvinceVO());
			}
		}
		return vo;
	}
}
