/*
 * Converts an order list response into OrderVO objects. The outer transform walks orders, and each
 * OrderDTO copies its amounts, state and timestamps, delegating the car to OrderCarDTO and each
 * track to TrackDTO. Nothing here throws on missing data: a null or empty orders list gives an
 * empty result and a missing car becomes a default OrderCarVO. Missing tracks give an empty track
 * list, and a missing field block gives a voucher id of 0.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.vo.OrderVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class OrderListDTO implements Serializable, Transformable<List<OrderVO>> {

	public List<OrderDTO> orders;

	/**
	 * Keeps the order of orders and converts each element on its own.
	 */
	@Override
	public List<OrderVO> transform() {
		final List<OrderVO> orderVOS = new ArrayList<>();
		if (orders != null && orders.size() > 0) {
			for (final OrderDTO orderDTO : orders) {
				orderVOS.add(orderDTO.transform());
			}
		}
		return orderVOS;
	}

	public static class OrderDTO implements Serializable, Transformable<OrderVO> {

		public int id;

		public  String order_code;

		public double strike_price;

		public double checkout_price;

		public double reserve_price;

		public double open_price;

		public double handling_charge;

		public int auction_id;

		public OrderCarDTO car;

		public String state_info;

		public String type;

		public String online_amount_paid;

		public String offline_amount_paid;

		public  boolean is_ensure;

		public int state;

		public List<TrackDTO> order_tracks;

		public String payment_type;

		public String created_at;

		public String dealed_at;

		public  long server_time;

		public long prompt_pay_time;

		public boolean show_payables;

		public double amount_paid;

		public double amount_leftover;

		public boolean has_online_amount;

		public String app_name;

		/**
		 * Each value keeps its type: strike, checkout, reserve and open prices stay doubles, the
		 * online and offline paid amounts stay strings, and created_at and dealed_at pass through
		 * as unparsed strings.
		 */
		@Override
		public OrderVO transform() {
			final OrderVO orderVO = new OrderVO();
			orderVO.id = id;
			orderVO.orderCode = order_code;
			orderVO.strikePrice = strike_price;
			orderVO.checkoutPrice = checkout_price;
			orderVO.reservePrice = reserve_price;
			orderVO.openPrice = open_price;
			orderVO.handlingCharge = handling_charge;
			orderVO.auctionId = auction_id;
			orderVO.stateInfo = state_info;
			orderVO.type = type;
			orderVO.onlineAmountPaid = online_amount_paid;
			orderVO.offlineAmountPaid = offline_amount_paid;
			orderVO.isEnsure = is_ensure;
			orderVO.state = state;
			orderVO.paymentType = payment_type;
			orderVO.createdAt = created_at;
			orderVO.dealedAt = dealed_at;
			orderVO.serverTime = server_time;
			orderVO.promptPayTime = prompt_pay_time;
			orderVO.showPayables = show_payables;
			orderVO.amountPaid = amount_paid;
			orderVO.amountLeftover = amount_leftover;
			orderVO.hasOnlineAmount = has_online_amount;
			orderVO.appName = app_name;
			// Substitutes the transform of a default OrderCarDTO, so orderVO.car is never null; in
			// that case its id is 0 and its name and logo are null.
			orderVO.car = car == null ? new OrderCarDTO().transform() : car.transform();

			// Always builds a fresh list, so the VO never shares the DTO's track list and never
			// holds null; for example three tracks give three TrackVOs in the same order.
			final List<OrderVO.TrackVO> tracks = new ArrayList<>();
			if (order_tracks != null && order_tracks.size() > 0) {
				for (final TrackDTO trackDTO : order_tracks) {
					tracks.add(trackDTO.transform());
				}
			}
			orderVO.orderTracks = tracks;
			
			return orderVO;
		}
	}

	/**
	 * Car reference inside an order; transform maps car_model_name onto the VO's name field.
	 */
	public static class OrderCarDTO implements Serializable, Transformable<OrderVO.OrderCarVO> {

		public int id;

		public  String car_model_name;

		public String logo;

		@Override
		public OrderVO.OrderCarVO transform() {
			final OrderVO.OrderCarVO carVO = new OrderVO.OrderCarVO();
			carVO.id = id;
			carVO.name = car_model_name;
			carVO.logo = logo;
			return carVO;
		}
	}

	/**
	 * One entry in an order's history; transform copies its type value, text, description and
	 * creation time.
	 */
	public static class TrackDTO implements Serializable, Transformable<OrderVO.TrackVO> {

		public int track_type_value;

		public String track_text;

		public String description;

		public String created_at;

		public Field field;

		@Override
		public OrderVO.TrackVO transform() {
			final OrderVO.TrackVO trackVO = new OrderVO.TrackVO();
			trackVO.trackTypeValue = track_type_value;
			trackVO.trackText = track_text;
			trackVO.description = description;
			trackVO.createdAt = created_at;
			// The voucher id is flattened out of the nested field object; when field is absent it
			// becomes 0, so a missing block and a zero id look the same to callers.
			trackVO.paymentVoucherId = field==null?0:field.payment_voucher_id;
			return trackVO;
		}
	}

	/**
	 * Nested holder that carries only a payment voucher id; it has no transform and TrackDTO reads
	 * it directly.
	 */
	public static class Field implements Serializable {
		public int payment_voucher_id;
	}
}
