/*
 * Static entry point that keeps one global config and one PromeManager, and forwards each call to
 * the manager. The config must be filled in before init, because init reads debug and autoCheck
 * from it. With autoCheck on, which is the default, init starts a non-forced check at once.
 * checkUpgrade is simply showUpgrade with forceShow true. PromeConfig is a settings holder whose
 * setters return the same instance so calls can be chained.
 */
package com.lanvitor.android.sdk.prome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanvitor.android.sdk.prome.a.CheckPolicyFactory;
import com.lanvitor.android.sdk.prome.b.HttpPolicyFactory;
import com.lanvitor.android.sdk.prome.prompt.PromptManager;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class PromeSdk {

    /**
     * Public, static and not final, so callers can change it or swap the instance. The
     * synchronized blocks in PromeConfig lock on whatever object this field holds at that moment.
     */
    public static PromeConfig config = new PromeConfig();

    /**
     * The one manager for the process. Every static method forwards to it.
     */
    private static final PromeManager manager = new PromeManager();

    /**
     * Returns null until init has run, because the manager's context field is only set there.
     */
    public static Context getContext() {
        return manager.getContext();
    }
    public static void initDefault(Application app) {
        // Check requests go through a new OkHttpClient of their own, separate from the client the
        // manager builds for downloads.
        init(app, new HttpPolicyFactory(new OkHttpClient()));
    }

    public static void init(Application app, CheckPolicyFactory factory) {
        // PromptManager is always used as the prompt, so the lifecycle callbacks registered in
        // init are its own.
        manager.init(app, factory, new PromptManager());
        if (config.autoCheck) {
            showUpgrade(false);
        }
    }
    public static void checkUpgrade() {
        // A manual check that passes forceShow true, unlike the automatic check in init.
        showUpgrade(true);
    }
    public static void showUpgrade(boolean forceShow) {
        manager.showUpgrade(forceShow);
    }
    /**
     * Starts a download unless one for the same url is already running. Without forceResume the
     * download runs on wifi only; forceResume lets it go on over mobile data.
     */
    public static void download(String url, boolean forceResume) {
        manager.download(url, forceResume);
    }
    public static void cancelDownload() {
        manager.cancelDownload();
    }
    public static void showUpgradeFromFile(String path) {
        manager.showUpgradeFromFile(path);
    }
    public static class PromeConfig {
        private Set<Class<? extends Activity>> blockedActivities = new HashSet<>();
        private boolean debug = true;
        private boolean autoCheck = true;
        /**
         * Default of 3, changeable through setRetryCount.
         */
        private int retryCount = 3;
        /**
         * 10 * 1024 gives 10240.
         */
        private long minFreeSpace = 10 * 1024;
        private long progressInterval = 500;
        private long minBytesStep = 1024;
        private boolean autoDownload = false;
        private boolean forceUpgrade = false;
        /**
         * Upgrade backend: 1 qa, 2 prepub, 3 production.
         */
        private int environment = 3;
        private String subType;

        private String appId;
        private String appSecret;

        //可定制化区域
        private int checkingViewLayoutId = Resources2.LayoutRes2.prome_upgrade_checking_view;
        private int upgradeDialogLayoutId = Resources2.LayoutRes2.prome_upgrade_dialog;
        private int downloadViewLayoutId = Resources2.LayoutRes2.prome_download_view;
        private int wifiHintViewLayoutId = Resources2.LayoutRes2.prome_wifi_hint_view;

        /**
         * Default texts. They can be read through the getters below, but PromeConfig has no
         * setters for them.
         */
        private String downloadButtonText = "下载更新";
        private String downloadCompleteText = "下载完成";
        private String downloadInterruptedText = "下载中断";
        private String downloadFailedText = "下载失败";
        private String installText = "点击安装";

        public PromeConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
        public PromeConfig setAutoCheck(boolean autoCheck) {
            this.autoCheck = autoCheck;
            return this;
        }
        public PromeConfig addBlockedActivity(Class<? extends Activity> activityClass) {
            // The lock is the object currently held in PromeSdk.config, not necessarily this
            // instance. Code that reads blockedActivities outside these methods should lock on the
            // same object.
            synchronized (config) {   //确保在多线程中下，内部加锁，另外需要外加锁的位置是config参数
                blockedActivities.add(activityClass);
                return this;
            }
        }
        /**
         * Matches exact classes through HashSet equality. Example: if BaseActivity is blocked, a
         * subclass MainActivity is still allowed unless it is added itself.
         */
        public boolean isActivityAllowed(Class<? extends Activity> activityClass) {
            synchronized (config) {
                return !blockedActivities.contains(activityClass);
            }
        }
        public boolean isDebug() {
            return debug;
        }
        public String getInstallText() {
            return installText;
        }

        public String getDownloadFailedText() {
            return downloadFailedText;
        }

        public String getDownloadInterruptedText() {
            return downloadInterruptedText;
        }

        public String getDownloadCompleteText() {
            return downloadCompleteText;
        }

        public String getDownloadButtonText() {
            return downloadButtonText;
        }

        public int getWifiHintViewLayoutId() {
            return wifiHintViewLayoutId;
        }

        public int getDownloadViewLayoutId() {
            return downloadViewLayoutId;
        }

        public int getUpgradeDialogLayoutId() {
            return upgradeDialogLayoutId;
        }

        public int getCheckingViewLayoutId() {
            return checkingViewLayoutId;
        }

        public long getProgressInterval() {
            return progressInterval;
        }

        public long getMinFreeSpace() {
            return minFreeSpace;
        }

        public int getRetryCount() {
            return retryCount;
        }
        public PromeConfig setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
        public String getAppId() {
            return appId;
        }

        public PromeConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public String getAppSecret() {
            return appSecret;
        }

        /**
         * With autoDownload an upgrade found on wifi is downloaded without asking; a forced one
         * is always asked.
         */
        public PromeConfig setAutoDownload(boolean autoDownload) {
            this.autoDownload = autoDownload;
            return this;
        }

        public boolean isAutoDownload() {
            return autoDownload;
        }

        /**
         * The app's launch (splash) screen: no prompt is shown over it; a prompt waits for the
         * next allowed activity.
         */
        public PromeConfig setLaunchActivity(Class<? extends Activity> activityClass) {
            // Only adds the class to the blocked set. Calling it again with another class blocks
            // both, because nothing is replaced.
            return addBlockedActivity(activityClass);
        }

        /**
         * With forceUpgrade every upgrade is prompted as a forced one.
         */
        public PromeConfig setForceUpgrade(boolean forceUpgrade) {
            this.forceUpgrade = forceUpgrade;
            return this;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public int getEnvironment() {
            return environment;
        }

        public String getSubType() {
            return subType;
        }

        public long getMinBytesStep() {
            return minBytesStep;
        }

    }
}
