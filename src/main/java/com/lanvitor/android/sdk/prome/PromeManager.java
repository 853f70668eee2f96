/*
 * Coordinates upgrade checks and APK downloads behind the static PromeSdk calls. init must run
 * first: it builds the HTTP client (adding a logging interceptor in debug mode), keeps the
 * Application as context, creates the executor and notifier, and only then sets the flag that
 * every other method checks before doing anything. showUpgrade and showUpgradeFromFile each cancel
 * the previous checker, which is held weakly, and start a new UpgradeChecker that pairs a policy
 * with a prompt controller. download either installs or discards a finished stored download, or
 * resumes an unfinished one, and runs a FileDownloader on the executor. Its listener reports
 * through the notifier, local broadcasts and prompts, while downloadingTasks keys running
 * downloaders by url.
 */
package com.lanvitor.android.sdk.prome;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvitor.android.sdk.prome.a.CheckPolicyFactory;
import com.lanvitor.android.sdk.prome.a.UpgradeChecker;
import com.lanvitor.android.sdk.prome.b.JsonPolicy;
import com.lanvitor.android.sdk.prome.c.DownloadNotifier;
import com.lanvitor.android.sdk.prome.download.DownloadListener;
import com.lanvitor.android.sdk.prome.download.FileDownloader;
import com.lanvitor.android.sdk.prome.download.ThreadExecutor;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.prompt.PromptView;
import com.lanvitor.android.sdk.prome.prompt.UpgradePromptController;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;
import com.lanvitor.android.sdk.prome.utils.LoggingInterceptor;
import com.lanvitor.android.sdk.prome.utils.Logger;
import com.lanvitor.android.sdk.prome.utils.Md5Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

class PromeManager {

    private CheckPolicyFactory source;
    private PromptView prompt;
    private ThreadExecutor downloadExecutor;
    /**
     * Only the latest checker is remembered. The reference is weak, so if the checker has already
     * been collected there is nothing to cancel when the next check starts.
     */
    private java.lang.ref.WeakReference<UpgradeChecker> currentTask;

    private OkHttpClient httpClient;
    private Context context;
    private DownloadNotifier notifier;
    /**
     * Set as the last step of init. Until then showUpgrade, showUpgradeFromFile, download and
     * cancelDownload return without effect.
     */
    private boolean initialized = false;

    /**
     * Maps a url to its running downloader. An entry is added after the downloader is handed to
     * the executor, and removed by onComplete, by onError or by cancelDownload. Keys are held
     * weakly, as WeakHashMap does, so an entry can also drop out once no strong reference to that
     * url string remains.
     */
    private WeakHashMap<String, FileDownloader> downloadingTasks = new WeakHashMap<>();

    /**
     * Reads PromeSdk.config.isDebug() at this moment, so debug must be set on the config before
     * init for the logging interceptor to be added or left out.
     */
    void init(Application app,CheckPolicyFactory source,PromptView prompt) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (PromeSdk.config.isDebug()) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        this.httpClient = builder.build();
        this.context = app;
        this.source = source;
        this.prompt = prompt;
        this.downloadExecutor = new ThreadExecutor();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.notifier = new DownloadNotifier(0,context,notificationManager);
        // Lifecycle callbacks are registered before initialized turns true, so the prompt is
        // hooked into activities by the time any check can run.
        registerLifecycleCallbacks(app);
        initialized = true;
    }
    /**
     * 获取context
     * @return context
     */
    Context getContext() {
        return context;
    }
    /**
     * 显示/检查升级
     */
    void showUpgrade(boolean forceShow) {
        if (initialized) {
            // Without a policy factory there is nothing to build a check from, so the call does
            // nothing.
            if (source == null) {
                return;
            }
            if (currentTask!=null && currentTask.get()!=null) {//cancel the pre task!
                currentTask.get().cancel();
            }
            // createPolicy is called on every check, so each checker gets its own policy.
            // forceShow only reaches the prompt controller.
            final UpgradeChecker checker = new UpgradeChecker(
                    this.source.createPolicy(),
                    new UpgradePromptController(forceShow,prompt));
            checker.start();
            this.currentTask = new java.lang.ref.WeakReference<>(checker);
        }
    }
    /**
     * 从文件显示升级
     */
    void showUpgradeFromFile(String path) {
        // No null check on source is needed here, because the policy is built from the file's text
        // rather than from the factory.
        if (initialized) {
            if (currentTask!=null && currentTask.get()!=null) {//cancel the pre task!
                currentTask.get().cancel();
            }
            // Runs the same check flow, using the JSON text of the file at path as its source,
            // and never forces the prompt.
            final UpgradeChecker checker = new UpgradeChecker(
                    new JsonPolicy(ConfigUtils.readText(path)),
                    new UpgradePromptController(false,prompt));
            checker.start();
            this.currentTask = new java.lang.ref.WeakReference<>(checker);
        }
    }
    /**
     * 下载文件
     */
    void download(final String url,boolean forceResume) {
        if (!initialized) {
            return;
        }
        // A url that is already downloading is ignored, so repeated taps do not start a second
        // download of the same file.
        final FileDownloader target = downloadingTasks.get(url);
        if (target != null) {
            return;
        }
        // A fresh model whose file name comes from the url and whose directory comes from
        // ConfigUtils. Its info file path is used to find any saved state for the same url.
        FileDownloadModel download = new FileDownloadModel();
        download.setUrl(url);
        download.setFileName(ConfigUtils.getFileName(url));
        download.setPath(ConfigUtils.getDownloadPath());

        FileDownloadModel downloadStore = DownloadStore.readDownloadModel(download.getInfoFilePath());
        // A stored model with status 2 is one whose file this branch verifies and installs,
        // instead of downloading it again. Any other status falls through and is resumed from the
        // stored model.
        if (downloadStore != null && downloadStore.getStatus() == 2) {
            final File file = new File(downloadStore.getTargetFilePath());
            UpgradeInfo upgradeinfo = DownloadStore.readUpgradeInfo(ConfigUtils.getUpgradeInfoPath());
            // The check needs both the file on disk and the saved upgrade info, because the
            // expected MD5 comes from the info.
            if (file.exists() && upgradeinfo != null) {
                // If the MD5 matches, the stored file is installed straight away and nothing is
                // downloaded.
                if (Md5Utils.checkMd5(upgradeinfo.getFileMd5(), file)) {
                    ApkInstaller.install(PromeSdk.getContext(),file);
                    return;
                } else {
                    // On an MD5 mismatch the notification is cleared and the stored download is
                    // deleted before a new one starts.
                    notifier.onCancel();
                    DownloadStore.deleteDownload(download);
                }
            } else {
                DownloadStore.deleteDownload(download);
            }
            // a finished but unusable download starts again from a fresh model
            downloadStore = null;
        }
        // The stored model is reused only when it survived the check above, for example a partial
        // download with another status, so the download resumes. Otherwise the fresh model starts
        // from zero.
        FileDownloadModel model = downloadStore;
        if (model == null) {
            model = download;
        }
        // The last argument is the inverse of forceResume, which is what limits a download started
        // without forceResume to wifi.
        final FileDownloader downloader = new FileDownloader(this.httpClient,model, new DownloadListener() {
            @Override
            public void onProgress(long current, long total) {
                notifier.updateProgress(current,total);
                // Progress broadcast, action type 1. current and total are cast to int, so byte
                // counts above 2147483647 wrap to negative values in the extras.
                Intent intent = new Intent("prome.download.action");
                intent.putExtra("ext_download_action_type",1);
                intent.putExtra("ext_download_progress",(int)current);
                intent.putExtra("ext_download_total",(int)total);
                LocalBroadcastManager.getInstance(PromeSdk.getContext()).sendBroadcast(intent);
            }

            @Override
            public void onComplete(String file) {
                // The url is removed first, so the same url can be downloaded again whatever the
                // check below decides.
                PromeManager.this.downloadingTasks.remove(url);
                Logger.i("Download finish->"+file);
                File f = new File(file);
                UpgradeInfo info = DownloadStore.readUpgradeInfo(ConfigUtils.getUpgradeInfoPath());
                // With no saved upgrade info nothing is verified, and neither the completion
                // notification nor the broadcast is sent.
                if (info != null) {
                    if (!Md5Utils.checkMd5(info.getFileMd5(), f)) {
                        notifier.onCancel();
                        // The broken file is deleted through a model built from the upgrade info,
                        // not from the downloader's model.
                        DownloadStore.deleteDownload(DownloadStore.toDownloadModel(info));
                        // With strategy 1 the message is shown with false and the upgrade prompt
                        // is reopened. Any other strategy only gets the message, shown with true.
                        if (info.getUpgradeStrategy() == 1) {
                            prompt.showMessagePrompt("文件校验不匹配，请重新下载",false);
                            prompt.showUpgradePrompt(info);
                        } else {
                            prompt.showMessagePrompt("文件校验不匹配，请尝试重新下载",true);
                        }
                    } else {
                        // On a match the completion notification is shown and a type 3 broadcast
                        // carries the file path.
                        notifier.showComplete(file);
                        Intent intent = new Intent("prome.download.action");
                        intent.putExtra("ext_download_action_type",3);
                        intent.putExtra("ext_download_file",file);
                        LocalBroadcastManager.getInstance(PromeSdk.getContext()).sendBroadcast(intent);
                    }
                }

            }

            @Override
            public void onError(int code) {
                Logger.i("Downloading pause->"+code);
                // Code 2 pauses the notification and asks about the wifi change, and code 4 shows
                // the no-space prompt. Code 3 marks the notification failed with a network
                // message, and any other code marks it failed with an interruption message.
                if (code == 2) {
                    notifier.onPause();
                    prompt.showWifiChangePrompt();
                } else if (code == 4){
                    prompt.showNoSpacePrompt();
                } else {
                    notifier.onFail();
                    if (code == 3) {
                        prompt.showMessagePrompt("网络异常，请检查网络继续下载",false);
                    } else {
                        prompt.showMessagePrompt("下载中断",false);
                    }
                }
                // The url is freed on every error path, so the user can retry the same url.
                PromeManager.this.downloadingTasks.remove(url);
            }
        },!forceResume);
        downloadExecutor.execute(downloader);
        // Registered after execute, so later calls with this url are ignored until a listener
        // callback or cancelDownload removes it.
        downloadingTasks.put(url,downloader);
    }
    /**
     * 取消当前下载
     */
    void cancelDownload() {
        if (!initialized) {
            return;
       }
        // Pauses every running downloader (its progress stays stored for a later resume) and frees
        // its url.
        for (FileDownloader downloader : downloadingTasks.values()) {
            downloader.pause();
        }
        // Clearing the map lets the same urls be started again. Stored progress is left for a
        // later resume.
        downloadingTasks.clear();
        notifier.onCancel();//通知停止下载
    }
    private void registerLifecycleCallbacks(Application app) {
        // Registration is skipped when there is no prompt or the prompt offers no callbacks.
        if (prompt != null && prompt.getLifecycleCallbacks() != null) {
            app.registerActivityLifecycleCallbacks(prompt.getLifecycleCallbacks());
        }

    }
}
