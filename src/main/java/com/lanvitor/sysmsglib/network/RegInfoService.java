/*
 * Declares two Retrofit calls on the same path: a form-encoded POST that records a device and a
 * DELETE that removes it. Each returns a Call that does nothing until the caller executes or
 * enqueues it.
 */
package com.lanvitor.sysmsglib.network;

import android.support.annotation.Keep;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Push device registration with the message centre.
 */
@Keep
public interface RegInfoService {

    /**
     * Sends the seven values as form fields; the parameter appVersion goes out under the field
     * name "version".
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("v1/util/jpush/reginfo")
    Call<StdResponse<Void>> postRegInfo(@Field("userId") String userId,
                                        @Field("regId") String regId,
                                        @Field("deviceId") String deviceId,
                                        @Field("alias") String alias,
                                        @Field("version") String appVersion,
                                        @Field("env") String env,
                                        @Field("platform") String platform);

    /**
     * Same path with the DELETE method: the values travel as query parameters rather than form
     * fields, and no version is sent.
     */
    @StandardResponse
    @DELETE("v1/util/jpush/reginfo")
    Call<StdResponse<Void>> deleteRegInfo(@Query("userId") String userId,
                                          @Query("regId") String regId,
                                          @Query("deviceId") String deviceId,
                                          @Query("alias") String alias,
                                          @Query("env") String env,
                                          @Query("platform") String platform);
}
