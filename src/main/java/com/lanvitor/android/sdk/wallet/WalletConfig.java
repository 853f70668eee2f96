/*
 * Plain holder for the wallet SDK's WeChat Pay ids, business code and debug flag. The fields are
 * package-private, so only code in this package, such as the builder, can set them. Credentials
 * pairs a key with a secret and can only be constructed inside this package.
 */
package com.lanvitor.android.sdk.wallet;

/**
 * 钱包 SDK 的配置: 微信支付的 appId/商户号, 默认业务码; 由 {@link WalletSdk.Builder} 填写
 */
public class WalletConfig {
    String weixinAppId;
    String weixinMchId;
    String businessCode;
    boolean debug;

    /**
     * 微信支付凭据: key 为 appId, secret 为商户号 (partnerId)
     */
    public static class Credentials {
        private final String key;
        private final String secret;

        /**
         * Package-private, so outside code can read Credentials but not create them.
         */
        Credentials(String key, String secret) {
            this.key = key;
            this.secret = secret;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }
    }
}
