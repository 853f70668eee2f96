/*
 * Holds the app-wide settings the web fragments read: the app name for the user agent, the user
 * token provider, page rules for cookies, menu and refresh flags, the icon and a scheme. One
 * shared instance is either installed once through Builder.install or init before first use, or
 * created lazily with Builder defaults by getDefault. build also sets global debug flags on
 * Jockey, the web view library and TowerUtil as a side effect, so even a build without install
 * changes logging for the whole process.
 */
package com.lanvitor.android.webview;

import android.os.Build;
import android.webkit.WebView;

import com.jockey.util.JockeyUtil;
import com.lanvitor.android.webview.helper.TowerException;
import com.lanvitor.android.webview.helper.util.TowerUtil;
import com.lanvitor.towerwebview.TowerWebViewConfig;

import java.util.List;
import java.util.Map;

public class TowerConfig {
    /**
     * Written only under the class lock, by getDefault and by install; getDefault checks it once
     * outside the lock and again inside.
     */
    static TowerConfig instance;

    public interface PageRules {
        List<String> getUrls();
        Map<String, String> getExtraParams();
    }

    public interface UserProvider {
        String getUserToken();
    }


    private String appName;
    private UserProvider userProvider;
    private PageRules pageRules;

    private boolean refreshEnabled;
    private boolean moreEnabled;
    private int moreIcon;
    private boolean autoShowClose;
    private String scheme;
    private boolean enabled;


    /**
     * If this runs before install, the defaults become the shared instance, and any later install
     * throws.
     */
    public static TowerConfig getDefault() {
        if (instance == null) {
            synchronized (TowerConfig.class) {
                if (instance == null) {
                    instance = new TowerConfig(new Builder());
                }
            }
        }

        return instance;
    }

    /**
     * Keeps only the settings that are read later; debug, debugWebView and logEnabled are consumed
     * by build and are not stored.
     */
    TowerConfig(Builder builder) {
        this.appName = builder.appName;
        this.userProvider = builder.userProvider;
        this.pageRules = builder.pageRules;
        this.refreshEnabled = builder.refreshEnabled;
        this.moreEnabled = builder.moreEnabled;
        this.moreIcon = builder.moreIcon;
        this.autoShowClose = builder.autoShowClose;
        this.scheme = builder.scheme;
        this.enabled = builder.enabled;
    }

    public static class Builder {
        private String appName;
        private UserProvider userProvider;
        private PageRules pageRules;
        private boolean debug;
        private boolean debugWebView;
        /**
         * The menu and refresh flags default to on; all other booleans default to false and
         * objects to null.
         */
        private boolean moreEnabled = true;
        private boolean refreshEnabled = true;
        private int moreIcon = TowerResources.DrawableIds.tower_ic_more;
        private boolean autoShowClose;
        private String scheme;
        private boolean logEnabled;
        private boolean enabled;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDebugWebView(boolean debugWebView) {
            this.debugWebView = debugWebView;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setUserProvider(UserProvider userProvider) {
            this.userProvider = userProvider;
            return this;
        }

        public Builder setRefreshEnabled(boolean enabled) {
            this.refreshEnabled = enabled;
            return this;
        }

        public Builder setPageRules(PageRules pageRules) {
            this.pageRules = pageRules;
            return this;
        }

        /**
         * 页面有历史时自动给出关闭按钮
         */
        public Builder setAutoShowClose(boolean autoShowClose) {
            this.autoShowClose = autoShowClose;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        /**
         * 打开 Jockey 和 Tower 的日志
         */
        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public TowerConfig build() {
            // Example: debug false and logEnabled true turn on Jockey and TowerUtil logging, while
            // TowerWebViewConfig.DEBUG stays false.
            JockeyUtil.DEBUG = debug || logEnabled;
            TowerWebViewConfig.DEBUG = debug;
            TowerUtil.DEBUG = debug || logEnabled;
            // WebView.setWebContentsDebuggingEnabled exists only from API 19, hence the version
            // check; nothing here ever turns it back off.
            if (debugWebView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            return new TowerConfig(this);
        }

        /**
         * Throws TowerException if any instance exists, including one created implicitly by an
         * earlier getDefault call.
         */
        public TowerConfig install() {
            synchronized (TowerConfig.class) {
                if (instance != null) {
                    throw new TowerException("Default instance already exists. It may be only set once before it's used the first time to ensure consistent behavior.");
                }

                instance = build();
                return instance;
            }
        }

        /**
         * Same as install.
         */
        public TowerConfig init() {
            return install();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppName() {
        return appName;
    }

    public UserProvider getUserProvider() {
        return userProvider;
    }

    public PageRules getPageRules() {
        return pageRules;
    }

    public boolean isMoreEnabled() {
        return moreEnabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public int getMoreIcon() {
        return moreIcon;
    }

    /**
     * Returns the same flag as isMoreEnabled.
     */
    public boolean isShowMoreMenu() {
        return moreEnabled;
    }

    /**
     * Returns the same drawable id as getMoreIcon.
     */
    public int getMoreIconRes() {
        return moreIcon;
    }

    public boolean isAutoShowClose() {
        return autoShowClose;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
