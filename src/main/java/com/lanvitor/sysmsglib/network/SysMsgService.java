/*
 * Retrofit contract for the message API: listing message types, paging through a type's messages,
 * and marking a message read or clicked. Each call returns a Call of StdResponse and carries the
 * StandardResponse annotation.
 */
package com.lanvitor.sysmsglib.network;

import android.support.annotation.Keep;

import com.lanvitor.sysmsglib.entity.MsgWrapperEntity;
import com.lanvitor.sysmsglib.entity.TypeWrapperEntity;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@Keep
public interface SysMsgService {


    /**
     * Boxed types let null drop a query parameter.
     */
    @StandardResponse
    @GET("v1/message/type")
    Call<StdResponse<TypeWrapperEntity>> typeList(@Query("userId") String userId,
                                                  @Query("app") String app,
                                                  @Query("parentCode") String parentCode,
                                                  @Query("code") String code,
                                                  @Query("isReturnAll") Boolean isReturnAll,
                                                  @Query("isOnlyType") Boolean isOnlyType);

    /**
     * Every argument is boxed, so, as with typeList, a null argument leaves its parameter out of
     * the query string.
     */
    @StandardResponse
    @GET("v1/message/list")
    Call<StdResponse<MsgWrapperEntity>> msgList(@Query("userId") String userId,
                                                @Query("app") String app,
                                                @Query("type") String type,
                                                @Query("lastId") Long lastId,
                                                @Query("size") Integer size,
                                                @Query("isMarkRead") Boolean isMarkRead);

    /**
     * Fields go form-encoded in the PUT body, and Retrofit leaves out null fields, so a caller can
     * send just isRead or just isClick; Void means no data is expected back.
     */
    @StandardResponse
    @FormUrlEncoded
    @PUT("v1/message/markMessage")
    Call<StdResponse<Void>> markMessage(@Field("userId") String userId,
                                        @Field("messageId") Long messageId,
                                        @Field("app") String app,
                                        @Field("typeMarkedAsRead") String typeMarkedAsRead,
                                        @Field("isRead") Boolean isRead,
                                        @Field("isClick") Boolean isClick);
}
