/*
 * Copies a car's description fields into a new CarVO under camelCase names. mileage stays a double
 * and begin_at stays an unparsed string.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.CarVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class CarDTO implements Serializable, Transformable<CarVO> {

	public int id;

	public String license_number;

	public String name;

	public  String city_name;

	public List<String> car_images;

	public double mileage;

	public String car_type;

	public String car_type_text;

	public  String rank_text;

	public  String begin_at;

	public  String environment;

	public String transfer_to_retail;

	@Override
	public CarVO transform() {
		final CarVO vo = new CarVO();
		vo.id = id;
		vo.name = name;
		vo.cityName = city_name;
		vo.carType = car_type;
		vo.carTypeText = car_type_text;
		vo.licenseNumber = license_number;
		vo.rankText = rank_text;
		vo.beginAt = begin_at;
		vo.environment = environment;
		vo.transferToRetail = transfer_to_retail;
		vo.mileage = mileage;
		// A null car_images becomes a new empty list, so the VO's image list is never null;
		// otherwise the DTO and the VO share the same list object, and a change through either one
		// is seen by both.
		vo.carImages = car_images==null?new ArrayList<String>():car_images;
		return vo;
	}

}
