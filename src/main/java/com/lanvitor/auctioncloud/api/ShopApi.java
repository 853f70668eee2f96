/*
 * A single shop-info request that takes no arguments, relies on the headers ApiClient adds, and
 * yields ShopInfoDTO.
 */
package com.lanvitor.auctioncloud.api;

import com.lanvitor.auctioncloud.data.dto.ShopInfoDTO;

import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.GET;

public interface ShopApi {

    @GET("/api/v5/shops/me")
    @StandardResponse()
    rx.Observable<StdResponse<ShopInfoDTO>> getShopInfo();
}
