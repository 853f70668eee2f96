/*
 * Fetches the current shop's info, caches its id under SHOP_ID and hands the converted ShopInfoVO
 * to the callback. It uses the same scheduler, envelope and relay chain as the other API wrappers.
 */
package com.lanvitor.auctioncloud.api2;

import com.lanvitor.android.sdk.auction.api2.BaseApi;
import com.lanvitor.android.sdk.auction.helper.reactive.ResponseTransformer;
import com.lanvitor.android.sdk.auction.helper.reactive.ResultSubscriber;
import com.lanvitor.android.sdk.auction.helper.reactive.SchedulerTransformer;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.api.ApiClient;
import com.lanvitor.auctioncloud.data.dto.ShopInfoDTO;
import com.lanvitor.auctioncloud.data.vo.ShopInfoVO;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 商铺相关API
 */
public class ShopApi extends BaseApi {

    public Subscription fetchShopInfo(final SimpleCallback<ShopInfoVO> callback) {
        return track(ApiClient.getShopApi().getShopInfo()
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<ShopInfoDTO>stdResponseTransformer())
                .map(new Func1<ShopInfoDTO, ShopInfoVO>() {
                    @Override
                    public ShopInfoVO call(ShopInfoDTO shopInfoDTO) {
                        ShopInfoVO infoVO = shopInfoDTO.transform();
                        // The id is written before the callback fires. UriRouter reads SHOP_ID
                        // back when routing the open/auc_spot path, so that route gets an empty
                        // default until this call has succeeded once.
                        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                                "SHOP_ID", infoVO.id);
                        return infoVO;
                    }
                })
                .subscribe(new ResultSubscriber<ShopInfoVO>(callback) {
                    @Override
                    public void onSuccess(ShopInfoVO shopInfo) {
                        callback.onNext(shopInfo);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));
    }

}
