package com.lanvitor.android.sdk.wallet.network.response_data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信/支付宝充值 data
 */

public final class ThirdPartyPaymentResultDTO implements Serializable {

    /*
     * 通用参数
     */
    public String order_id; //订单ID
    public String created_at; //交易创建时间
    public String prepayid; //微信的唯一标识
    public String timestamp; //时间戳(s)
    public String nonce_str; // 随机字符串，作为唯一标识
    /**
     * "package" is a Java keyword, so the JSON key is mapped onto packageStr.
     */
    @SerializedName("package")
    public String packageStr; //商户数据包 e.g. Sign=WXPay
    public String sign; //签名
    public String outer_trade_no;//业务线记录的订单id，和order_id相对应
    public String order_info;//补充信息
    public String secret;//签名密钥
    public String amount;// 充值金额

    /*
     * 快钱支付独有参数
     */
    public String realAmount;
    /**
     * retCode drives QuickPayResultData.getResultCode. WeChat/Alipay responses leave these
     * quick-pay fields null.
     */
    public String retCode;
    public String retMsg;
    public String errMsg;
    public String tradeTime; //支付时间
    public String seqNo;
    public boolean pay_ok;
}
