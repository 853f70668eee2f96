/*
 * Turns push messages from FayeService into two auction events. A message on the auction-change
 * channel is parsed with Gson into an AuctionCar, given an empty car when none is present,
 * converted to an AuctionCarVO and passed to onAuctionChanged. A message on the car-publish
 * channel triggers onCarPublished, and messages on other channels are only logged. Parsing or
 * conversion failures are logged and not rethrown, so one bad push does not break the listener.
 */
package com.lanvitor.android.sdk.auction.helper.watcher;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.auction.data.dto.AuctionCarDTO;
import com.lanvitor.android.sdk.auction.data.dto.CarDTO;
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.helper.faye.FayeMessage;
import com.lanvitor.android.sdk.auction.helper.faye.FayeService;
import com.lanvitor.android.sdk.auction.util.LogUtil;

import java.util.Random;

abstract class AuctionStateListenerAdapter implements FayeService.FayeMessageListener{

	private final String tag;
	private Context mContext;
	private Gson mGson;

	public AuctionStateListenerAdapter(Context context){
		// The tag ends with a random number from 0 to 9999, so two instances may share the same
		// tag.
		tag = "AuctionStateListenerAdapter#" + new Random().nextInt(10000);
		this.mContext = context;
		mGson = new Gson();
	}

	@Override
	public void onMessage(FayeMessage fayeMessage) {
		LogUtil.i("FayeMessage.Channel", fayeMessage.getChannel());
		LogUtil.i("FayeMessage.Json", fayeMessage.getJson().toString());
		if ("/auction_change".equals(fayeMessage.getChannel())){
			try{
				// The JSON is turned back into text and reparsed. Malformed input, or a null
				// result that makes the next line throw, lands in the catch below.
				AuctionCarDTO.AuctionCar change = mGson.fromJson(fayeMessage.getJson().toString(), AuctionCarDTO.AuctionCar.class);
				// a push carries only the dynamic data, no car
				if (change.car == null) {
					change.car = new CarDTO();
				}
				onAuctionChanged(change.transform());
			}catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		} else if ("/car_publish".equals(fayeMessage.getChannel())) {
			onCarPublished();
		}
	}

	public abstract void onAuctionChanged(AuctionCarVO vo);

	public abstract void onCarPublished();

}
