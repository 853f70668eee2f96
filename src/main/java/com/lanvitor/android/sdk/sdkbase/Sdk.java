/*
 * Static entry point of the base SDK. init builds the Config from the Application's manifest and
 * package data and wraps the host's SessionProvider. The getters hand these out to other SDKs, and
 * ServerUrls reads the build type from the Config. Config and Provider stay null until init runs,
 * while the stats Logger exists from class load, so a stats callback can be registered before or
 * after init.
 */
package com.lanvitor.android.sdk.sdkbase;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.lanvitor.android.sdk.stats.StatsCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础 SDK: 宿主在 Application 中初始化, 各业务 SDK 从这里取应用配置、用户会话和统计服务
 */
public final class Sdk {
    /**
     * 应用 manifest 中的 meta-data: 应用名 (即 AppName 请求头、URL scheme 和 appKey)
     */
    public static final String META_APP_NAME = "SDK_APP_NAME";

    /**
     * Null until init; a getter call before then returns null, and ServerUrls.getUrl fails when it
     * dereferences it.
     */
    private static Config config;
    private static Provider provider;
    /**
     * Created at class load rather than in init, so it survives repeated inits and is never null.
     */
    private static final Logger logger = new Logger();

    private Sdk() {
    }

    public static void init(Application application, BuildType buildType, SessionProvider sessionProvider) {
        // A second init replaces both objects; references taken earlier keep pointing at the old
        // ones.
        config = new Config(application, buildType);
        provider = new Provider(sessionProvider);
    }

    public static Config getConfig() {
        return config;
    }

    public static Provider getProvider() {
        return provider;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * 宿主提供当前用户的会话
     */
    public interface SessionProvider {
        @NonNull
        UserSession getSession();
    }

    public static final class Config {
        private final Application application;
        private final BuildType buildType;
        private final String appName;
        private final int appBuild;

        Config(Application application, BuildType buildType) {
            this.application = application;
            this.buildType = buildType;
            PackageManager pm = application.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                // Without meta-data or the key, appName is null, and so are getScheme and
                // getAppKey, which return the same field.
                appName = metaData == null ? null : metaData.getString(META_APP_NAME);
                PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);
                // Read once here, so getAppBuild never changes for the life of this Config.
                appBuild = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package is expected to be found, so the checked exception becomes
                // an unchecked one that aborts init.
                throw new IllegalStateException(e);
            }
        }

        public Application getApplication() {
            return application;
        }

        public BuildType getBuildType() {
            return buildType;
        }

        public String getAppName() {
            return appName;
        }

        public int getAppBuild() {
            return appBuild;
        }

        public String getScheme() {
            return appName;
        }

        public String getAppKey() {
            return appName;
        }

        public String getDeviceId() {
            // Read from system settings on each call, not cached.
            return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static final class Provider {
        private final SessionProvider sessionProvider;

        Provider(SessionProvider sessionProvider) {
            this.sessionProvider = sessionProvider;
        }

        public UserSession getAccountInfo() {
            // Asks the host on every call, so a login or logout is seen at once; the host must
            // return a value, and UserSession.EMPTY serves when no one is logged in.
            return sessionProvider.getSession();
        }
    }

    /**
     * 统计: 宿主注册的统计回调以服务的形式取出
     */
    public static final class Logger {
        /**
         * Keyed by class, so one value per type; a second setStatsCallback replaces the first.
         */
        private final Map<Class<?>, Object> services = new HashMap<>();

        public void setStatsCallback(StatsCallback callback) {
            services.put(StatsCallback.class, callback);
        }

        public <T> T getService(Class<T> type) {
            // Only StatsCallback.class is stored, always with a StatsCallback, so the cast
            // succeeds; any other type, or asking before registration, returns null.
            return type.cast(services.get(type));
        }
    }
}
