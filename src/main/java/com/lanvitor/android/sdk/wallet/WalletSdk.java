/*
 * Holds the wallet configuration behind a static instance that starts with an empty WalletConfig
 * and is replaced whenever a Builder's build() runs, so a reference cached from getInstance()
 * before build() keeps the old config. Account data is read from the Sdk provider on each call
 * rather than stored here. PayMethodChecker decides whether POS collection is available.
 */
package com.lanvitor.android.sdk.wallet;

import android.text.TextUtils;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.sdk.wallet.helper.PayMethodChecker;

/**
 * 钱包 SDK 入口: 宿主用 {@link #newBuilder()} 配置后 {@link Builder#build()} 安装单例; 账户取自 {@link Sdk}
 */
public final class WalletSdk {
    /**
     * Non-null from class load, so getInstance() works even if the host never builds; the default
     * config's fields keep their Java defaults.
     */
    private static WalletSdk instance = new WalletSdk(new WalletConfig());
    private final WalletConfig config;

    private WalletSdk(WalletConfig config) {
        this.config = config;
    }

    public static WalletSdk getInstance() {
        return instance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 未配置微信 appId 时为 null
     */
    public WalletConfig.Credentials getCredentials() {
        // Creates a new Credentials object on every call; a null or empty appId yields null even
        // when mchId is set.
        return TextUtils.isEmpty(config.weixinAppId) ? null
                : new WalletConfig.Credentials(config.weixinAppId, config.weixinMchId);
    }

    /**
     * 当前登录用户, 未登录为 null
     */
    public Object getCurrentUser() {
        UserSession session = Sdk.getProvider() == null ? null : Sdk.getProvider().getAccountInfo();
        // A session that exists but is not logged in is also reported as null, so callers only
        // need a null check.
        return session != null && session.isLoggedIn() ? session : null;
    }

    public String getUserId() {
        return Sdk.getProvider().getAccountInfo().getUserId();
    }

    public String getDefaultBusinessCode() {
        return config.businessCode;
    }

    /**
     * 请求头 PayAlias: 支付服务以业务码区分宿主应用
     */
    public String getPayAlias() {
        // Maps a null business code to an empty string so the header value is never null;
        // getDefaultBusinessCode returns the raw value unchanged.
        return config.businessCode == null ? "" : config.businessCode;
    }

    /**
     * 覆盖支付服务地址, 无则为 null (按 BuildType 选择)
     */
    public String getServerUrl() {
        return null;
    }

    public boolean isPosCollectionEnabled() {
        return PayMethodChecker.isFenvetixSdkPresent();
    }

    public static final class Builder {
        /**
         * Each Builder owns its own config; setters change it in place and return this for
         * chaining.
         */
        private final WalletConfig config = new WalletConfig();

        public Builder setWeixin(String appId, String mchId) {
            config.weixinAppId = appId;
            config.weixinMchId = mchId;
            return this;
        }

        public Builder setBusinessCode(String businessCode) {
            config.businessCode = businessCode;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        /**
         * 安装并返回配置好的单例
         */
        public WalletSdk build() {
            // Overwrites any earlier instance; the new instance shares this builder's config
            // object, so setters called on the builder after build() still change the installed
            // config.
            instance = new WalletSdk(config);
            return instance;
        }
    }
}
