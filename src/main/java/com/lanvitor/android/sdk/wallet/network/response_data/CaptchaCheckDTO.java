package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 快捷支付短信验证码校验结果 (quickpay/captchaCheck.json)
 */
public final class CaptchaCheckDTO implements Serializable {
}
