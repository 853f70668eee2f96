/*
 * Declares the wallet backend's HTTP endpoints as a Retrofit interface; ApiClient.getApi turns it
 * into a proxy whose relative paths resolve against the selected base URL. Each method returns an
 * unexecuted Call of StdResponse wrapping either a typed DTO or a raw Gson JsonObject, where the
 * data shape is given only in the method comments. No headers are declared here, because auth and
 * app headers come from ApiClient's interceptor.
 */
package com.lanvitor.android.sdk.wallet.network;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.api.model.BillsData;
import com.lanvitor.android.sdk.wallet.network.request_data.MobilePayRequestData;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseQuickPayRequestData;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseThirdPartyRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.BankInfoCheckDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CalcFeeResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CaptchaCheckDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.CheckIsBankCardAuthorityDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;
import com.lanvitor.android.sdk.wallet.network.response_data.MyWalletInfoDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.OrderDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.QuickPayResultData;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.sdk.wallet.network.response_data.WithdrawResultDTO;

import retrofit2.Call;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface WalletApi {
    /**
     * 查询银行卡列表接口
     *
     * @param amount 交易总金额
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("bkcard/bankWithChannel.json")
    Call<StdResponse<BankCardListWithChannelDTO>> queryBankCards(
            @Field("amount") String amount
    );


    /**
     * 身份证，卡号，手机号，姓名是否一致校验
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("quickpay/bankInfoCheck.json")
    Call<StdResponse<BankInfoCheckDTO>> checkBankInfo(
            @Field("cardNo") String cardNo,
            @Field("accName") String accName,
            @Field("mobile") String mobile,
            @Field("idCard") String idId,
            @Field("channelCode") String channelCode
    );

    /**
     * 验证码校验接口
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("quickpay/captchaCheck.json")
    Call<StdResponse<CaptchaCheckDTO>> checkCaptcha(
            @Field("cardNo") String cardNo,
            @Field("accName") String accName,
            @Field("mobile") String mobile,
            @Field("idCard") String idId,
            @Field("channelCode") String channelCode,
            @Field("verifyCode") String verifyCode,
            @Field("bindNo") String bindNo,
            @Field("isNewBind") int isNewBind,
            @Field("bankcardId") String bankCardId
    );


    //    充值接口
    @StandardResponse
    @FormUrlEncoded
    @POST("recharge/v4/mobilePay.htm")
    Call<StdResponse<ThirdPartyPaymentResultDTO>> rechargeByThirdParty(@FieldMap RechargeUseThirdPartyRequestData rechargeUseThirdPartyRequestData);

    //     充值接口
    @StandardResponse
    @FormUrlEncoded
    @POST("recharge/v4/mobilePay.htm")
    Call<StdResponse<ThirdPartyPaymentResultDTO>> rechargeByAccount(
            @Field("amountFens") String amountFens,
            @Field("channelName") String channelName,
            @Field("businessCode") String businessCode,
            @Field("extension") String extension,
            @Field("vPwd") String vPwd,
            @Field("accountType") String accountType);

    //    快捷充值接口
    @StandardResponse
    @FormUrlEncoded
    @POST("recharge/v4/mobilePay.htm")
    Call<StdResponse<QuickPayResultData>> rechargeByQuickPay(@FieldMap RechargeUseQuickPayRequestData rechargeUseQuickPayRequestData);

    //     查询订单
    @StandardResponse
    @FormUrlEncoded
    @POST("bill/query_one.json")
    Call<StdResponse<QuickPayResultData>> queryOrder(@Field("outOrderNo") String orderNo);

    //     查询账单
    @StandardResponse
    @FormUrlEncoded
    @POST("bill/query.json")
    Call<StdResponse<BillsData>> queryBills(@Field("type") String type, @Field("index") int index, @Field("pageSize") int pageSize);

    /**
     * 获取押金列表接口
     */
    @StandardResponse
    @GET("wallet/margin/info.json")
    Call<StdResponse<EarnestMoneyList>> getEarnestMoneyList();

    //     查询押金账单接口
    @StandardResponse
    @FormUrlEncoded
    @POST("bill/margin/query.json")
    Call<StdResponse<BillsData>> queryMarginBills(@Field("type") String type, @Field("index") int index, @Field("pageSize") int pageSize, @Field("accountCode") String accountCode);

    /**
     * 计算手续费接口
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("channel/v1/calculate.json")
    Call<StdResponse<CalcFeeResultDTO>> calculateFee(@Field("amountFens") long amountFens,
                                                     @Field("channelName") String channelName,
                                                     @Field("businessCode") String businessCode,
                                                     @Field("service") String service);

    /**
     * 用户钱包信息接口
     */
    @StandardResponse
    @POST("wallet/v2/info.json")
    Call<StdResponse<MyWalletInfoDTO>> getWalletInfo();

    /**
     * 查询支付方式接口
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("channel/v1/list.json")
    Call<StdResponse<PayMethodListDTO>> getPayMethods(@Field("businessCode") String businessCode,
                                                      @Field("service") String service);

    /**
     * 查询用户审核状态
     */
    @StandardResponse
    @GET("member/audit/queryAudit.json")
    Call<StdResponse<AuditInfo>> getAuditInfo();

    /**
     * 激活用户接口
     */
    @StandardResponse
    @POST("member/active_user.json")
    Call<StdResponse<JsonObject>> activeUser();

    /**
     * 查询银行卡是否已开通授权
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("quickpay/is_authority.json")
    Call<StdResponse<CheckIsBankCardAuthorityDTO>> checkBankCardAuthority(@Field("bankcardId") String bankCardId, @Field("payChannel") String payChannel);
    /**
     * 创建充值订单
     */
    @StandardResponse
    @POST("recharge/createOrder.json")
    Call<StdResponse<OrderDTO>> createRechargeOrder();
    /**
     * 提现接口
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("withdraw/v4/mobilePay.htm")
    Call<StdResponse<WithdrawResultDTO>> withdraw(
            @Field("amountFens") long amountFens,
            @Field("businessCode") String businessCode,
            @Field("bankAccountNo") String bankAccountNo,
            @Field("bankName") String bankName,
            @Nullable @Field("bankBranchName") String bankBranchName,
            @Field("ownerName") String ownerName,
            @Field("cardId") String cardId,
            @Field("codeType") String codeType,
            @Field("vPwd") String vPwd,
            @Field("cardAttribute") String cardAttribute,
            @Field("channelName") String payChannel,
            @Field("marginExtension") String marginUseJson
    );
    /**
     * 查询用户对公对私类型
     */
    @StandardResponse
    @GET("accountCard/queryAccountType.json")
    Call<StdResponse<JsonObject>> queryAccountType();
    /**
     * 查询用户对公银行卡绑定状态
     */
    @StandardResponse
    @GET("accountCard/queryAccountCardState.json")
    Call<StdResponse<JsonObject>> queryAccountCardState();
    /**
     * 支付
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("payment/v5/mobilePay.htm")
    Call<StdResponse<ThirdPartyPaymentResultDTO>> payByPaymentOrder(
            @Field("amountFens") long amountFens,
            @Field("paymentOrderNo") String paymentOrderNo,
            @Field("channelName") String payChannel,
            @Field("sign") String sign,
            @Field("vPwd") String pwd
    );

    /**
     * 直接支付接口
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("directpay/v4/mobilePay.htm")
    Call<StdResponse<ThirdPartyPaymentResultDTO>> directPay(
            @Field("amountFens") long amountFens,
            @Field("channelName") String channelName,
            @Field("businessCode") String businessCode,
            @Field("extension") String payRequestFromJson,
            @Field("orderInfoExtension") String orderInfoExtension,
            @Field("orderId") String originOrderId
    );

    /**
     * 消费接口(map形式参数)
     */
    @StandardResponse
    @FormUrlEncoded
    @POST("payment/v4/mobilePay.htm")
    Call<StdResponse<ThirdPartyPaymentResultDTO>> payByMobile(
            @FieldMap MobilePayRequestData demo);

    /**
     * 是否企业账户: data {"isEnterprise": boolean}
     */
    @StandardResponse
    @GET("accountCard/enterpriseInfo.json")
    Call<StdResponse<JsonObject>> getEnterpriseInfo();

    /**
     * 企业账户的对公账户绑定状态: data {"bindStatus": int}
     */
    @StandardResponse
    @GET("accountCard/bindStatus.json")
    Call<StdResponse<JsonObject>> getBindStatus();

    /**
     * 开通 POS 收款 (收银台商户注册) 的参数: data {"secret": 收银台会话}
     */
    @StandardResponse
    @POST("pos/registerParams.json")
    Call<StdResponse<JsonObject>> getPosRegisterParams();
}
