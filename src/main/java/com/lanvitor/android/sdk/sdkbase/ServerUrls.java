/*
 * Holds a server address for each environment plus an optional override, and builds instances only
 * through Builder. getUrl picks the override when it is non-empty, or else the address for the
 * build type read from Sdk's config, so Sdk.init must have run first. The chosen address then goes
 * through redirect, which moves it onto the host given by the server.url system property whenever
 * that property is set. Fields are final, so a built instance never changes.
 */
package com.lanvitor.android.sdk.sdkbase;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 各构建类型的服务器地址, 按 {@link Sdk.Config#getBuildType()} 选取, 非空的 override 优先
 */
public class ServerUrls {
    /**
     * 系统属性: 设置后所有服务器地址保留路径, 协议、主机和端口换成它的 (wss 换成 ws), 测试和启动时指向本机的替身后端
     */
    public static final String SERVER_URL_PROPERTY = "server.url";

    private final String prodUrl;
    private final String preUrl;
    private final String devUrl;
    private final String overrideUrl;

    private ServerUrls(Builder builder) {
        prodUrl = builder.prodUrl;
        preUrl = builder.preUrl;
        devUrl = builder.devUrl;
        overrideUrl = builder.overrideUrl;
    }

    public String getUrl() {
        // A non-empty override wins whatever the build type, and it is still subject to redirect.
        if (!TextUtils.isEmpty(overrideUrl)) {
            return redirect(overrideUrl);
        }
        switch (Sdk.getConfig().getBuildType()) {
            case PROD:
                return redirect(prodUrl);
            case PRE:
                return redirect(preUrl);
            // TEST has no address of its own: it falls here together with DEV.
            default:
                return redirect(devUrl);
        }
    }

    /**
     * 有 server.url 时把地址移到它的协议、主机和端口上, 否则原样返回
     */
    public static String redirect(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        // With no property, or a null address (an environment the Builder never set), the input
        // comes back unchanged.
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        try {
            URI target = new URI(server);
            URI source = new URI(url);
            String scheme = target.getScheme();
            // Any source scheme starting with "ws" (ws or wss) becomes plain ws. Every other
            // source takes the property's own scheme.
            if (source.getScheme() != null && source.getScheme().startsWith("ws")) {
                scheme = "ws";
            }
            return scheme + "://" + target.getRawAuthority() + (source.getRawPath() == null ? "" : source.getRawPath())
                    + (source.getRawQuery() == null ? "" : "?" + source.getRawQuery());
        } catch (URISyntaxException e) {
            // A malformed property or address becomes an unchecked exception at the getUrl call.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Setters return the builder for chaining; any address left unset stays null.
     */
    public static class Builder {
        private String prodUrl;
        private String preUrl;
        private String devUrl;
        private String overrideUrl;

        public Builder setProdUrl(String prodUrl) {
            this.prodUrl = prodUrl;
            return this;
        }

        public Builder setPreUrl(String preUrl) {
            this.preUrl = preUrl;
            return this;
        }

        public Builder setDevUrl(String devUrl) {
            this.devUrl = devUrl;
            return this;
        }

        public Builder setOverrideUrl(String overrideUrl) {
            this.overrideUrl = overrideUrl;
            return this;
        }

        public ServerUrls build() {
            return new ServerUrls(this);
        }
    }
}
