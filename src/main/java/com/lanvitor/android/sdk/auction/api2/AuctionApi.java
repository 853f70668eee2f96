/*
 * Exposes each remote auction endpoint as a method that takes a callback and returns a
 * Subscription. Every method follows one pipeline: it obtains an observable from
 * AuctionApiClient.getAuctionApi(), composes SchedulerTransformer.ioToMainTransformer() and then
 * ResponseTransformer.stdResponseTransformer(), in many cases maps the resulting DTO to a view
 * object through the DTO's transform method, and subscribes with a ResultSubscriber whose
 * onSuccess calls callback.onNext and whose onFailure calls callback.onError. Each Subscription
 * passes through the inherited track method before it is returned. A caller can therefore cancel
 * one request through the returned handle, or every outstanding request of this instance through
 * unsubscribeAll. The class declares no fields of its own.
 */
package com.lanvitor.android.sdk.auction.api2;

import com.lanvitor.android.sdk.auction.api.AuctionApiClient;
import com.lanvitor.android.sdk.auction.data.Option;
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
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.data.vo.AuctionStateVO;
import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;
import com.lanvitor.android.sdk.auction.data.vo.CarCountVO;
import com.lanvitor.android.sdk.auction.data.vo.CreatePermissionVO;
import com.lanvitor.android.sdk.auction.data.vo.FollowVO;
import com.lanvitor.android.sdk.auction.data.vo.OrderVO;
import com.lanvitor.android.sdk.auction.data.vo.ProvinceVO;
import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;
import com.lanvitor.android.sdk.auction.data.vo.ShopVO;
import com.lanvitor.android.sdk.auction.data.vo.UserAuctionVO;
import com.lanvitor.android.sdk.auction.data.vo.VoucherVO;
import com.lanvitor.android.sdk.auction.helper.reactive.ResponseTransformer;
import com.lanvitor.android.sdk.auction.helper.reactive.ResultSubscriber;
import com.lanvitor.android.sdk.auction.helper.reactive.SchedulerTransformer;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Func1;

/**
 * Rx style api
 */
public class AuctionApi extends BaseApi {

    /**
     * params goes to the client exactly as the caller built it; this method neither adds keys nor
     * validates values, so the map must already hold whatever the endpoint expects. The list comes
     * from AuctionCarDTO.transform, the same DTO and conversion that searchAuctionCars uses.
     */
    public Subscription getAuctionCars(Map<String,Object> params, SimpleCallback<List<AuctionCarVO>> callback) {
        // The subscribe call runs as the argument to track, so the request is already started when
        // track registers it in the shared CompositeSubscription. Because the scheduler
        // transformer is composed first, the response transformer, the map step and both
        // subscriber callbacks all sit downstream of whatever threading it sets up.
        return track(
                AuctionApiClient.getAuctionApi()
                                .getAuctionCars(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<AuctionCarDTO, List<AuctionCarVO>>() {
                                    // By this point the response transformer has already produced
                                    // an AuctionCarDTO, so map receives the DTO itself and only
                                    // converts its shape.
                                    @Override
                                    public List<AuctionCarVO> call(AuctionCarDTO dto) {
                                        // Conversion from the DTO to AuctionCarVO lives in the
                                        // DTO; changing how cars are converted means editing
                                        // AuctionCarDTO.transform, not this method.
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<AuctionCarVO>>(callback) {
                                    // ResultSubscriber also receives the callback through its
                                    // constructor; the only behaviour customized here is the two
                                    // hand-offs below.
                                    @Override
                                    public void onSuccess(List<AuctionCarVO> vo) {
                                        // The list delivered is exactly the one returned by
                                        // transform, passed on without copying or filtering.
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        // The message and the throwable travel together, so the
                                        // callback receives both the text and the underlying
                                        // cause.
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * No arguments reach the client; the whole Option list is built by TypeListDTO.transform. This
     * method, getBrands and getUserAuctionStates are the three that deliver List<Option> rather
     * than a dedicated view type.
     */
    public Subscription getAuctionTypes(SimpleCallback<List<Option>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getAuctionTypes()
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<TypeListDTO, List<Option>>() {
                                    @Override
                                    public List<Option> call(TypeListDTO dto) {
                                        // What each Option holds is defined by
                                        // TypeListDTO.transform, so any change to the type options
                                        // belongs there.
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<Option>>(callback) {
                                    @Override
                                    public void onSuccess(List<Option> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        // Failures surface only through onError; no fallback list
                                        // is supplied, so callers must handle the failure branch
                                        // themselves.
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * typeId is a boxed Integer forwarded without a check, so null is passed to the client rather
     * than rejected here; BrandListDTO.transform turns the response into the Option list.
     */
    public Subscription getBrands(Integer typeId, SimpleCallback<List<Option>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getBrands(typeId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<BrandListDTO, List<Option>>() {
                                    @Override
                                    public List<Option> call(BrandListDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<Option>>(callback) {
                                    @Override
                                    public void onSuccess(List<Option> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        // As with the other list calls, a failed brand request
                                        // produces no onNext at all, only this error hand-off.
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * As with getAuctionCars the params map is forwarded untouched; ProvinceListDTO.transform
     * expands the single DTO into the list of ProvinceVO handed to the callback.
     */
    public Subscription getProvinces(Map<String,Object> params, SimpleCallback<List<ProvinceVO>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getProvinces(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<ProvinceListDTO, List<ProvinceVO>>() {
                                    @Override
                                    public List<ProvinceVO> call(ProvinceListDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<ProvinceVO>>(callback) {
                                    @Override
                                    public void onSuccess(List<ProvinceVO> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * Identical to getAuctionCars except for the client endpoint it calls, so the callback
     * receives the same AuctionCarVO list type and cannot tell from the result which of the two
     * produced it.
     */
    public Subscription searchAuctionCars(Map<String,Object> params, SimpleCallback<List<AuctionCarVO>> callback) {
        // The returned Subscription stays in the composite set, since nothing in these classes
        // removes entries, until unsubscribeAll cancels the whole set.
        return track(
                AuctionApiClient.getAuctionApi()
                                .searchAuctionCars(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<AuctionCarDTO, List<AuctionCarVO>>() {
                                    @Override
                                    public List<AuctionCarVO> call(AuctionCarDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<AuctionCarVO>>(callback) {
                                    @Override
                                    public void onSuccess(List<AuctionCarVO> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * params is forwarded as given and BidCarDTO.transform builds the BidCarVO list.
     */
    public Subscription getBidCars(Map<String,Object> params, SimpleCallback<List<BidCarVO>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getBidCars(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<BidCarDTO, List<BidCarVO>>() {
                                    @Override
                                    public List<BidCarVO> call(BidCarDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<BidCarVO>>(callback) {
                                    @Override
                                    public void onSuccess(List<BidCarVO> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * sessionId is a primitive int, so unlike getBrands there is no null case; one
     * SessionSummaryDTO becomes one SessionSummaryVO, the same view type that getSessions delivers
     * as a list.
     */
    public Subscription getSessionSummary(int sessionId, SimpleCallback<SessionSummaryVO> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getSessionSummary(sessionId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<SessionSummaryDTO, SessionSummaryVO>() {
                                    @Override
                                    public SessionSummaryVO call(SessionSummaryDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<SessionSummaryVO>(callback) {
                                    @Override
                                    public void onSuccess(SessionSummaryVO vo) {
                                        // The single summary is passed on directly, not wrapped in
                                        // a list.
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * Takes no arguments; UserAuctionStateDTO.transform yields Option entries of the same type
     * used by getAuctionTypes and getBrands.
     */
    public Subscription getUserAuctionStates(SimpleCallback<List<Option>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getUserAuctionStates()
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<UserAuctionStateDTO, List<Option>>() {
                                    @Override
                                    public List<Option> call(UserAuctionStateDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<Option>>(callback) {
                                    @Override
                                    public void onSuccess(List<Option> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * UserAuctionListDTO.transform converts the response into the UserAuctionVO list; params
     * passes through unchanged.
     */
    public Subscription getUserAuctions(Map<String, Object> params, SimpleCallback<List<UserAuctionVO>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getUserAuctions(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<UserAuctionListDTO, List<UserAuctionVO>>() {
                                    @Override
                                    public List<UserAuctionVO> call(UserAuctionListDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<UserAuctionVO>>(callback) {
                                    @Override
                                    public void onSuccess(List<UserAuctionVO> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * 更新展厅价
     *
     * @param searchKey 搜索关键字(车源id verifyCode licenseCode)
     * @param price     更新的展厅价
     * @param force     如果车源当前在拍，强制下车
     */
    public Subscription updateAuctionPrice(String searchKey, double price, boolean force, SimpleCallback<Void> callback) {
        // Unlike the other map-taking methods, this one builds the request map itself with exactly
        // two entries, "price" and "active", while searchKey reaches the client as a separate
        // argument.
        Map<String, Object> param = new HashMap<>();
        // The value sent is 10000 times the argument, computed in double arithmetic and then
        // rendered by StringUtil.doubleToPlainString; for example price 12.5 becomes 10000 * 12.5
        // = 125000.0 before it is turned into text.
        param.put("price", StringUtil.doubleToPlainString(10000 * price));
        // force is sent as an integer flag: true gives 1, false gives 0.
        param.put("active", force ? 1 : 0);
        // No map step is composed, since the response transformer already yields Void for this
        // endpoint and there is nothing to convert.
        return track(
                AuctionApiClient.getAuctionApi()
                                .updateAuctionPrice(searchKey, param)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        // Void has no instances, so vo can only be null; the
                                        // callback learns just that the update succeeded.
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * shopId is a String forwarded as is; ShopDTO.transform builds the single ShopVO.
     */
    public Subscription getShop(String shopId, SimpleCallback<ShopVO> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getShop(shopId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<ShopDTO, ShopVO>() {
                                    @Override
                                    public ShopVO call(ShopDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<ShopVO>(callback) {
                                    @Override
                                    public void onSuccess(ShopVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * status and page go to the client as two separate int arguments instead of a params map. This
     * method keeps no paging state, so callers track which page to ask for next.
     */
    public Subscription getOrders(int status, int page, SimpleCallback<List<OrderVO>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getOrders(status,page)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<OrderListDTO, List<OrderVO>>() {
                                    @Override
                                    public List<OrderVO> call(OrderListDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<OrderVO>>(callback) {
                                    @Override
                                    public void onSuccess(List<OrderVO> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * The DTO here is the nested OrderListDTO.OrderDTO, whose own transform produces the single
     * OrderVO.
     */
    public Subscription getOrder(int orderId, SimpleCallback<OrderVO> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getOrder(orderId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<OrderListDTO.OrderDTO, OrderVO>() {
                                    @Override
                                    public OrderVO call(OrderListDTO.OrderDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<OrderVO>(callback) {
                                    @Override
                                    public void onSuccess(OrderVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * 获取开拍权限
     */
    public Subscription getCreatePermission(SimpleCallback<CreatePermissionVO> callback) {
        // The response transformer already emits a CreatePermissionVO, so there is no map step
        // between it and the subscriber.
        return track(
                AuctionApiClient.getAuctionApi()
                                .getCreatePermission()
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<CreatePermissionVO>(callback) {
                                    @Override
                                    public void onSuccess(CreatePermissionVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * 获取不同车源状态下的数量
     */
    public Subscription getCarCount(SimpleCallback<CarCountVO> callback) {
        // CarCountVO likewise comes straight out of the response transformer with no DTO
        // conversion.
        return track(
                AuctionApiClient.getAuctionApi()
                                .getCarCount()
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<CarCountVO>(callback) {
                                    @Override
                                    public void onSuccess(CarCountVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * 获取拍卖的状态
     */
    public Subscription getAuctionState(int auctionId, SimpleCallback<AuctionStateVO> callback) {
        // auctionId is a primitive int; AuctionStateDTO.transform converts the state before it
        // reaches the callback. The bid, follow and payment calls that follow have no such map and
        // deliver the transformer's output directly.
        return track(
                AuctionApiClient.getAuctionApi()
                                .getAuctionState(auctionId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<AuctionStateDTO, AuctionStateVO>() {
                                    @Override
                                    public AuctionStateVO call(AuctionStateDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<AuctionStateVO>(callback) {
                                    @Override
                                    public void onSuccess(AuctionStateVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * 报价
     *
     * @param auctionId 拍卖id
     * @param params    其他参数
     */
    public Subscription placeBid(int auctionId, Map<String, Object> params, SimpleCallback<Void> callback) {
        // Both auctionId and the caller's params map are forwarded; nothing is added or checked
        // here, and the Void result means success carries no data.
        return track(
                AuctionApiClient.getAuctionApi()
                                .placeBid(auctionId,params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        // vo is null here, as it is for every Void callback in
                                        // this class.
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * Takes only the auction id; like placeBid it reports success through onNext with a null
     * value.
     */
    public Subscription cancelBid(int auctionId, SimpleCallback<Void> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .cancelBid(auctionId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * confirmPayment and confirmReceipt share one shape and are keyed by orderId; both report only
     * success or failure.
     */
    public Subscription confirmPayment(int orderId, SimpleCallback<Void> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .confirmPayment(orderId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * Same pipeline as confirmPayment, pointed at the client's confirmReceipt endpoint instead.
     */
    public Subscription confirmReceipt(int orderId, SimpleCallback<Void> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .confirmReceipt(orderId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * Following yields a FollowVO while unfollowAuction and deleteFollow yield Void; the FollowVO
     * arrives without a DTO mapping step.
     */
    public Subscription followAuction(int auctionId, SimpleCallback<FollowVO> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .followAuction(auctionId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<FollowVO>(callback) {
                                    @Override
                                    public void onSuccess(FollowVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * Keyed by auctionId, whereas deleteFollow takes a followId, so the two send different
     * identifiers even though both end with a Void result.
     */
    public Subscription unfollowAuction(int auctionId, SimpleCallback<Void> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .unfollowAuction(auctionId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * followId is forwarded as given, with no check here.
     */
    public Subscription deleteFollow(int followId, SimpleCallback<Void> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .deleteFollow(followId)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * The whole order request is the caller's params map, forwarded without changes; only success
     * or failure comes back because the result type is Void.
     */
    public Subscription createOrder(Map<String, Object> params, SimpleCallback<Void> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .createOrder(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .subscribe(new ResultSubscriber<Void>(callback) {
                                    @Override
                                    public void onSuccess(Void vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * sessionId and code are both forwarded; a null code is passed through rather than rejected.
     * VoucherDTO.transform builds the VoucherVO.
     */
    public Subscription getVoucher(int sessionId, String code, SimpleCallback<VoucherVO> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getVoucher(sessionId,code)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<VoucherDTO, VoucherVO>() {
                                    @Override
                                    public VoucherVO call(VoucherDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<VoucherVO>(callback) {
                                    @Override
                                    public void onSuccess(VoucherVO vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }

    /**
     * SessionListDTO.transform yields SessionSummaryVO elements, the type getSessionSummary
     * returns for a single session.
     */
    public Subscription getSessions(Map<String, Object> params, SimpleCallback<List<SessionSummaryVO>> callback) {
        return track(
                AuctionApiClient.getAuctionApi()
                                .getSessions(params)
                                .compose(SchedulerTransformer.ioToMainTransformer())
                                .compose(ResponseTransformer.stdResponseTransformer())
                                .map(new Func1<SessionListDTO, List<SessionSummaryVO>>() {
                                    @Override
                                    public List<SessionSummaryVO> call(SessionListDTO dto) {
                                        return dto.transform();
                                    }
                                })
                                .subscribe(new ResultSubscriber<List<SessionSummaryVO>>(callback) {
                                    @Override
                                    public void onSuccess(List<SessionSummaryVO> vo) {
                                        callback.onNext(vo);
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Throwable errorThrowable) {
                                        // As in every method here, the error is forwarded
                                        // unchanged; this method adds no handling of its own.
                                        callback.onError(errorMsg,errorThrowable);
                                    }
                                })
        );
    }
}
