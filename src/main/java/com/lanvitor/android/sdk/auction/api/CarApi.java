/*
 * Exposes the inherited getBidCars request under another name. The params and callback pass
 * straight through, and the returned Subscription is left for the caller to keep or unsubscribe.
 */
package com.lanvitor.android.sdk.auction.api;

import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;

import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * 我的竞拍车辆: 参拍车辆列表 (api2 的 getBidCars)
 */
public class CarApi extends AuctionApi {

    public Subscription getMyBidCars(Map<String, Object> params, SimpleCallback<List<BidCarVO>> callback) {
        return getBidCars(params, callback);
    }
}
