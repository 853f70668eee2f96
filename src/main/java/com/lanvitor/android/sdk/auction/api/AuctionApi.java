/*
 * Declares the auction HTTP endpoints as Retrofit methods, which AuctionApiClient turns into a
 * live proxy. Each method returns an RxJava Observable, so no request is sent until something
 * subscribes. Methods marked @StandardResponse yield a StdResponse wrapper around the decoded
 * body. The one method without it, the PATCH confirmPayment, hands back the raw Response. Path ids
 * are substituted into the URL, query maps go into the query string and field maps into a
 * form-encoded body. Several methods share a verb and path under different names or result types,
 * so changing one server route can touch more than one method.
 */
package com.lanvitor.android.sdk.auction.api;

import com.lanvitor.android.sdk.auction.data.dto.AuctionCarDTO;
import com.lanvitor.android.sdk.auction.data.dto.AuctionStateDTO;
import com.lanvitor.android.sdk.auction.data.dto.BidCarDTO;
import com.lanvitor.android.sdk.auction.data.dto.BrandListDTO;
import com.lanvitor.android.sdk.auction.data.dto.OrderListDTO;
import com.lanvitor.android.sdk.auction.data.dto.ProvinceListDTO;
import com.lanvitor.android.sdk.auction.data.dto.SessionListDTO;
import com.lanvitor.android.sdk.auction.data.dto.SessionSummaryDTO;
import com.lanvitor.android.sdk.auction.data.dto.ShopDTO;
import com.lanvitor.android.sdk.auction.data.dto.TypeListDTO;
import com.lanvitor.android.sdk.auction.data.dto.UserAuctionListDTO;
import com.lanvitor.android.sdk.auction.data.dto.UserAuctionStateDTO;
import com.lanvitor.android.sdk.auction.data.dto.VoucherDTO;
import com.lanvitor.android.sdk.auction.data.vo.CarCountVO;
import com.lanvitor.android.sdk.auction.data.vo.CreatePermissionVO;
import com.lanvitor.android.sdk.auction.data.vo.FollowVO;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * <pre>
 *     desc   : 拍卖相关Api
 * </pre>
 */
public interface AuctionApi {

    /**
     * Fetches the summary of one session; the int fills {id}, so 42 requests
     * api/v7/sessions/42/summary.
     */
    @StandardResponse
    @GET("api/v7/sessions/{id}/summary")
    Observable<StdResponse<SessionSummaryDTO>> getSessionSummary(@Path("id") int sessionId);

    /**
     * Loads a single order by id; the body decodes to the nested OrderDTO type, not the list
     * wrapper OrderListDTO.
     */
    @StandardResponse
    @GET("api/v5/orders/{id}")
    Observable<StdResponse<OrderListDTO.OrderDTO>> getOrder(@Path("id") int orderId);

    /**
     * 获取拍卖车辆状态检查
     *
     * @param carId 车辆Id
     * @return {@link AuctionStateDTO}
     */
    @StandardResponse
    @GET("api/v7/cars/{id}/auction_state")
    Observable<StdResponse<AuctionStateDTO>> getCarAuctionState(@Path("id") int carId);

    /**
     * 删除车辆
     *
     * @param carId 车辆Id
     */
    @StandardResponse
    @POST("api/v5/cars/{id}/delete")
    Observable<StdResponse<Void>> deleteCar(@Path("id") int carId);

    /**
     * 复制车源
     *
     * @param carId 车辆Id
     */
    @StandardResponse
    @POST("api/v5/cars/{id}/duplicate")
    Observable<StdResponse<Void>> duplicateCar(@Path("id") int carId);

    /**
     * 转零售拍卖
     *
     * @param carId 车辆Id
     */
    @StandardResponse
    @POST("api/v5/cars/{id}/retail_auction")
    Observable<StdResponse<Void>> retailAuctionCar(@Path("id") int carId);


    /**
     * GET, POST and DELETE on api/v7/follows/{id} form the read, add and remove calls for a car's
     * follow state.
     */
    @StandardResponse
    @GET("api/v7/follows/{id}")
    Observable<StdResponse<FollowVO>> getFollow(@Path("id") int carId);

    /**
     * Same POST as followAuction, but this variant discards the response body as Void.
     */
    @StandardResponse
    @POST("api/v7/follows/{id}")
    Observable<StdResponse<Void>> addFollow(@Path("id") int carId);

    /**
     * Same DELETE route as unfollowAuction and deleteFollow; only the parameter name differs.
     */
    @StandardResponse
    @DELETE("api/v7/follows/{id}")
    Observable<StdResponse<Void>> removeFollow(@Path("id") int carId);

    @StandardResponse
    @GET("api/v7/auctions/brands")
    Observable<StdResponse<BrandListDTO>> getBrands(@Query("auction_session_id") Integer sessionId);


    /**
     * The shop id is a String and is placed in the path as one segment.
     */
    @StandardResponse
    @GET("api/v5/shops/{id}")
    Observable<StdResponse<ShopDTO>> getShop(@Path("id") String id);


    /**
     * Form body comes from updateParams; encoded = true sends keys and values as given, so callers
     * must URL-encode them first, and Retrofit rejects a map holding a null key or value.
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("api/v5/cars/{id}/to_next_auction")
    Observable<StdResponse<Void>> moveToNextAuction(@Path("id") int carId, @FieldMap(encoded = true) Map<String, Object> updateParams);

    /**
     * Same request as getVoucher: the session id goes into the id query parameter alongside
     * order_code.
     */
    @StandardResponse
    @GET("api/v5/payment_vouchers")
    Observable<StdResponse<VoucherDTO>> getPaymentVouchers(@Query("id") int sessionId, @Query("order_code") String orderCode);

    /**
     * Same POST as updateAuctionPrice; the fields in params must already be URL-encoded because of
     * encoded = true.
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("api/v5/auctions/{id}/set_accepted_price")
    Observable<StdResponse<Void>> setAcceptedPrice(@Path("id") String carId, @FieldMap(encoded = true) Map<String, Object> params);

    /**
     * 获取拍卖车辆列表
     *
     * @param params 请求参数
     * @return 拍卖车辆列表
     */
    @StandardResponse
    @GET("api/v7/auctions")
    Observable<StdResponse<AuctionCarDTO>> getAuctions(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 获取新增地区省列表
     *
     * @param params 请求参数
     * @return 省列表
     */
    @StandardResponse
    @GET("api/v7/auctions/new_region")
    Observable<StdResponse<ProvinceListDTO>> getNewRegionProvinces(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 获取拍卖车辆类型
     */
    @StandardResponse
    @GET("api/v7/auctions/count")
    Observable<StdResponse<TypeListDTO>> getAuctionTypes();

    /**
     * 获取用户拍卖状态
     */
    @StandardResponse
    @GET("api/v7/user/auctions/states")
    Observable<StdResponse<UserAuctionStateDTO>> getUserAuctionStates();

    /**
     * 获取参拍车辆
     * @param params 请求参数
     * @return 参拍车辆列表
     */
    @StandardResponse
    @GET("api/v7/user/auctions/joined")
    Observable<StdResponse<BidCarDTO>> getJoinedAuctions(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 获取发车权限
     */
    @StandardResponse
    @GET("api/v1/accounts/checkout")
    Observable<StdResponse<CreatePermissionVO>> getCreatePermission();

    /**
     * 获取车辆合计信息
     */
    @StandardResponse
    @GET("api/v7/user/auctions/counts")
    Observable<StdResponse<CarCountVO>> getUserCarCounts();

    /**
     * 获取关注车辆
     *
     * @param params 请求参数
     * @return 关注车辆列表
     */
    @StandardResponse
    @GET("api/v7/user/auctions/followed")
    Observable<StdResponse<AuctionCarDTO>> getFollowedAuctions(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 获取场次列表
     *
     * @param params 请求参数
     */
    @StandardResponse
    @GET("api/v7/sessions")
    Observable<StdResponse<SessionListDTO>> getSessions(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * 获取各状态车辆列表
     *
     * @param params 请求参数
     */
    @StandardResponse
    @GET("api/v7/user/auctions")
    Observable<StdResponse<UserAuctionListDTO>> getUserAuctions(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * status filters the orders and page selects which page of orders to return.
     */
    @StandardResponse
    @GET("api/v5/orders")
    Observable<StdResponse<OrderListDTO>> getOrders(@Query("status") int status, @Query("page") int page);

    @FormUrlEncoded
    @PATCH("api/v5/orders/confirm_pay")
    Observable<Response<ResponseBody>> confirmPayment(@Field("order_code") String orderCode, @Field("sign") String sign);

    /**
     * Creates a payment voucher from pre-encoded form fields; getPaymentVouchers and getVoucher
     * read vouchers back.
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("api/v5/payment_vouchers")
    Observable<StdResponse<Void>> createPaymentVoucher(@FieldMap(encoded = true) Map<String, Object> params);

    /**
     * Same GET as getAuctions; the query map is appended as given since encoded = true.
     */
    @StandardResponse
    @GET("api/v7/auctions")
    Observable<StdResponse<AuctionCarDTO>> getAuctionCars(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Same GET as getNewRegionProvinces.
     */
    @StandardResponse
    @GET("api/v7/auctions/new_region")
    Observable<StdResponse<ProvinceListDTO>> getProvinces(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Search returns the same AuctionCarDTO type as the list calls, so one parsing path serves
     * both.
     */
    @StandardResponse
    @GET("api/v7/auctions/search")
    Observable<StdResponse<AuctionCarDTO>> searchAuctionCars(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Same GET as getJoinedAuctions.
     */
    @StandardResponse
    @GET("api/v7/user/auctions/joined")
    Observable<StdResponse<BidCarDTO>> getBidCars(@QueryMap(encoded = true) Map<String, Object> params);

    /**
     * Same POST as setAcceptedPrice; the String fills the {id} path segment.
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("api/v5/auctions/{id}/set_accepted_price")
    Observable<StdResponse<Void>> updateAuctionPrice(@Path("id") String searchKey, @FieldMap(encoded = true) Map<String, Object> params);

    /**
     * Same GET as getUserCarCounts, with no parameters.
     */
    @StandardResponse
    @GET("api/v7/user/auctions/counts")
    Observable<StdResponse<CarCountVO>> getCarCount();

    /**
     * Same GET as getCarAuctionState; the id fills the cars path whatever the parameter is called.
     */
    @StandardResponse
    @GET("api/v7/cars/{id}/auction_state")
    Observable<StdResponse<AuctionStateDTO>> getAuctionState(@Path("id") int auctionId);

    /**
     * Places a bid with form fields from params, sent without further encoding.
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("api/v7/auctions/{id}/bids")
    Observable<StdResponse<Void>> placeBid(@Path("id") int auctionId, @FieldMap(encoded = true) Map<String, Object> params);

    /**
     * DELETE on the same bids route that placeBid posts to, with no body.
     */
    @StandardResponse
    @DELETE("api/v7/auctions/{id}/bids")
    Observable<StdResponse<Void>> cancelBid(@Path("id") int auctionId);

    /**
     * Overload of the PATCH confirmPayment: this one posts by order id and gets a StdResponse.
     */
    @StandardResponse
    @POST("api/v5/orders/{id}/confirm_payment")
    Observable<StdResponse<Void>> confirmPayment(@Path("id") int orderId);

    /**
     * Confirms receipt for the order id with an empty POST body.
     */
    @StandardResponse
    @POST("api/v5/orders/{id}/confirm_receipt")
    Observable<StdResponse<Void>> confirmReceipt(@Path("id") int orderId);

    /**
     * Same POST as addFollow, but decodes the body into a FollowVO.
     */
    @StandardResponse
    @POST("api/v7/follows/{id}")
    Observable<StdResponse<FollowVO>> followAuction(@Path("id") int auctionId);

    /**
     * Same DELETE as removeFollow and deleteFollow.
     */
    @StandardResponse
    @DELETE("api/v7/follows/{id}")
    Observable<StdResponse<Void>> unfollowAuction(@Path("id") int auctionId);

    /**
     * Same DELETE route again; the id is named as a follow id but fills the same path slot.
     */
    @StandardResponse
    @DELETE("api/v7/follows/{id}")
    Observable<StdResponse<Void>> deleteFollow(@Path("id") int followId);

    /**
     * Creates an order from pre-encoded form fields; the response body is ignored as Void.
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("api/v5/orders")
    Observable<StdResponse<Void>> createOrder(@FieldMap(encoded = true) Map<String, Object> params);

    /**
     * Same GET as getPaymentVouchers.
     */
    @StandardResponse
    @GET("api/v5/payment_vouchers")
    Observable<StdResponse<VoucherDTO>> getVoucher(@Query("id") int sessionId, @Query("order_code") String orderCode);
}
