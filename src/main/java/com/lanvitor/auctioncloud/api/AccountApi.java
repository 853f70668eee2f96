/*
 * Describes the account endpoints for Retrofit; instances come from ApiClient.getAccountApi, which
 * fixes the host and adds the auth headers to each call. Every call returns an RxJava Observable
 * of StdResponse, so nothing is sent until it is subscribed. Login and register yield
 * LoginInfoDTO, and the other calls carry no payload.
 */
package com.lanvitor.auctioncloud.api;

import com.lanvitor.auctioncloud.data.dto.LoginInfoDTO;
import com.lanvitor.auctioncloud.data.dto.UserInfoDTO;

import java.util.Map;

import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountApi {

    /**
     * Paths start with a slash, so Retrofit resolves them against the root of the base URL's host
     * and drops any path the base URL has. The phone form field is filled from the userNm
     * argument.
     */
    @POST("/login")
    @FormUrlEncoded
    @StandardResponse
    rx.Observable<StdResponse<LoginInfoDTO>> login(
            @Field("phone") String userNm,
            @Field("password") String password
    );

    @POST("/logout")
    @FormUrlEncoded
    @StandardResponse
    rx.Observable<StdResponse<Void>> logout(
            @Field("phone") String userNm
    );

    /**
     * Sent as a POST with no body fields; the only user-specific data sent is the Authorization
     * header ApiClient injects.
     */
    @POST("/personInfo")
    @StandardResponse
    rx.Observable<StdResponse<UserInfoDTO>> getPersonInfo();


    /**
     * With encoded set, Retrofit sends the map's keys and values as given without URL-encoding
     * them again, so callers must encode any special characters themselves.
     */
    @FormUrlEncoded
    @POST("/sendVoiceCode")
    @StandardResponse()
    rx.Observable<StdResponse<Void>> sendVoiceCode(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/getMessageCode")
    @StandardResponse
    rx.Observable<StdResponse<Void>> getMessageCode(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/is_valid_auth_code")
    @StandardResponse
    rx.Observable<StdResponse<Void>> validateAuthCode(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/register")
    @StandardResponse
    rx.Observable<StdResponse<LoginInfoDTO>> register(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/reset_password")
    @StandardResponse
    rx.Observable<StdResponse<Void>> resetPassword(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/updatePersonInfo")
    @StandardResponse
    rx.Observable<StdResponse<Void>> updatePersonInfo(
            @FieldMap(encoded = true) Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/reset_password_by_old_password")
    @StandardResponse
    rx.Observable<StdResponse<Void>> resetPasswordByOldPassword(
            @FieldMap(encoded = true) Map<String, Object> params
    );

}
