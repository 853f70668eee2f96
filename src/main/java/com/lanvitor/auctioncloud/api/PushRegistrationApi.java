/*
 * Push-registration endpoints, built per base URL by ApiClient.createPushApi. Registration posts
 * form fields, and removal hits the same path with DELETE, sending its map as query parameters.
 */
package com.lanvitor.auctioncloud.api;

import java.util.Map;

import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PushRegistrationApi {

    @FormUrlEncoded
    @POST("/v1/util/jpush/reginfo")
    @StandardResponse
    rx.Observable<StdResponse<Void>> registerJPush(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @DELETE("/v1/util/jpush/reginfo")
    @StandardResponse
    rx.Observable<StdResponse<Void>> unregisterJPush(
            @QueryMap(encoded = true) Map<String,Object> params
    );


}
