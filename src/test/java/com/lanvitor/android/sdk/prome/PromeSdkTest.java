/*
 * Drives the upgrade SDK end to end under Robolectric against a local HTTP backend. Each test
 * publishes a release, starts the app so the SDK runs its own check, then clicks through the
 * dialogs it shows. It asserts on the recorded requests, the downloaded bytes, toasts, the
 * notification and the installer intent. setUp resets the shared state the SDK reads (app id,
 * network type, disk stats, the FileProvider cache and the clock), so it must run before startApp.
 * Helpers poll with waitFor because the check and the download finish off the main thread, while
 * dialogs and toasts only appear once the main looper runs.
 */
package com.lanvitor.android.sdk.prome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.lanvitor.android.sdk.prome.b.HttpPolicyFactory;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.prompt.DefaultPromptActivity;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;

import backend.PromeEndpoints;
import backend.StandInBackend;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PromeSdkTest {
    /**
     * App code sent as the appCode query parameter; assertInstalls expects the downloaded file to
     * be named from it with the release version.
     */
    private static final String APP = "yuntongpai";
    /**
     * A 64 KiB release body. setUp fills it from a fixed seed, so every run serves the same bytes
     * and a byte-for-byte compare catches a resume that writes the wrong range.
     */
    private final byte[] apk = new byte[64 * 1024];
    private StandInBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before the endpoints are installed, because they and partialDownload build their
        // URLs from the running backend.
        backend = new StandInBackend().start();
        PromeEndpoints.install(backend);
        // Seed 7 gives identical apk bytes in every test.
        new Random(7).nextBytes(apk);
        app = RuntimeEnvironment.getApplication();
        // The config is static and read by init, so the app id has to be in place before startApp.
        PromeSdk.config.setAppId(APP);
        // Wi-Fi is the default; the mobile-data test switches the type before startApp so the SDK
        // sees it from the first check.
        network(ConnectivityManager.TYPE_WIFI);
        // Reports 100000 free blocks for the download folder, so the free-space check passes;
        // tooLittleSpaceShowsNoSpaceDialog registers the same path again with a single free block.
        ShadowStatFs.registerStats(downloadDir(), 100000, 100000, 100000);
        // FileProvider keeps the roots it found in a static cache, and each test has its own files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to open it before the static map can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // the progress interval has passed since the clock's start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the backend so the next test starts with a fresh request queue.
        backend.stop();
    }

    /** Where the SDK keeps its downloads. */
    private File downloadDir() {
        // The "prome" folder under the app's external files dir. mkdirs does nothing if the folder
        // exists, and it makes sure the path is real before ShadowStatFs registers it or a partial
        // file is written into it.
        File dir = new File(app.getExternalFilesDir(null), "prome");
        dir.mkdirs();
        return dir;
    }

    /**
     * Marks a connected network of the given type as active; the SDK's Wi-Fi check reads this
     * value.
     */
    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls up to 250 times with 20 ms between tries, about 5 s in all, and idles the main looper
     * each round so posted dialogs and toasts appear. The final assertTrue fails the test if the
     * condition is still false after the last try.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** As the app starts: init in the Application, then the first activity comes to the front. */
    private void startApp() {
        // init with an OkHttp-backed factory; with auto check on, this sends the first request,
        // the version check read back in the first test.
        PromeSdk.init(app, new HttpPolicyFactory(new OkHttpClient()));
        // setup drives the activity to resumed, giving the SDK a foreground activity to show its
        // dialogs on.
        Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * Waits for the latest dialog to be showing and to contain the given view, which tells the
     * upgrade dialog apart from the download, Wi-Fi-hint and no-space dialogs.
     */
    private static Dialog dialogWith(int viewId) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Peeks first and only then takes, so the intent is consumed once and only after it exists.
     */
    private Intent installerIntent() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * An install is an ACTION_VIEW intent with the package-archive MIME type whose data URI ends
     * in the 2.2.0 release file name.
     */
    private static void assertInstalls(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getData().toString().endsWith("yuntongpai-2.2.0.apk"));
    }

    @Test
    public void checkOnStartShowsNewerVersionAndForcedCheckSaysLatest() throws Exception {
        // The check reports the app at 2.1.0, so 2.2.0 counts as newer and the ADVICE strategy
        // shows the dialog on start.
        PromeEndpoints.publish(backend, APP, "2.2.0", "ADVICE", "修复了若干问题", apk);
        startApp();
        Dialog dialog = dialogWith(Resources2.IdRes.prome_upgrade_now);
        assertEquals("发现新版本 2.2.0", text(dialog, Resources2.IdRes.prome_upgrade_title));
        assertEquals("修复了若干问题", text(dialog, Resources2.IdRes.prome_upgrade_content));
        // The first recorded request is the automatic check on start.
        RecordedRequest check = backend.takeRequest();
        assertEquals(APP, check.getRequestUrl().queryParameter("appCode"));
        assertEquals("2.1.0", check.getRequestUrl().queryParameter("version"));

        // Republishing the app's own version leaves nothing newer, so the user-triggered check
        // shows the up-to-date toast instead of a dialog.
        PromeEndpoints.publish(backend, APP, "2.1.0", "ADVICE", "", apk);
        PromeSdk.checkUpgrade();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passiveUpgradeShowsOnlyWhenTheUserChecks() throws Exception {
        PromeEndpoints.publish(backend, APP, "2.2.0", "PASSIVE", "小改动", apk);
        startApp();
        // Waits until the automatic check has reached the backend, then idles so any dialog it
        // would post has run before asserting that none is showing.
        waitFor(() -> requestCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        PromeSdk.checkUpgrade();
        dialogWith(Resources2.IdRes.prome_upgrade_now);
    }

    /**
     * Running total, because requestCount drains the backend's queue each time it is called.
     */
    private int requests;

    /**
     * Takes requests until takeRequest returns null and adds each one to the total; an interrupt
     * is rethrown unchecked so lambdas can call this.
     */
    private int requestCount() {
        try {
            while (backend.takeRequest() != null) {
                requests++;
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return requests;
    }

    /** A download of the release that stopped after its first 20000 bytes, as the SDK keeps it. */
    private FileDownloadModel partialDownload() throws Exception {
        // Built as the SDK records a download: the URL of the 2.2.0 file, the file name
        // ConfigUtils derives from it, the download folder, 20000 of 65536 bytes so far and status
        // 1.
        FileDownloadModel partial = new FileDownloadModel();
        partial.setUrl(backend.url("/prome/" + APP + "-2.2.0.apk"));
        partial.setFileName(ConfigUtils.getFileName(partial.getUrl()));
        partial.setPath(downloadDir().getPath());
        partial.setSoFar(20000);
        partial.setTotal(apk.length);
        partial.setStatus(1);
        // The temp file holds exactly the first 20000 bytes, so a resume must ask for bytes=20000-
        // and append the remaining 45536.
        try (FileOutputStream out = new FileOutputStream(partial.getTempFilePath())) {
            out.write(apk, 0, 20000);
        }
        // Stored so that the SDK finds this record when the upgrade is clicked.
        DownloadStore.update(partial);
        return partial;
    }

    @Test
    public void upgradeNowResumesPartialDownloadChecksMd5AndInstalls() throws Exception {
        PromeEndpoints.publish(backend, APP, "2.2.0", "ADVICE", "", apk);
        FileDownloadModel partial = partialDownload();

        startApp();
        dialogWith(Resources2.IdRes.prome_upgrade_now).findViewById(Resources2.IdRes.prome_upgrade_now).performClick();
        assertInstalls(installerIntent());

        // Skips the version check; the next request is the file download.
        backend.takeRequest();
        assertEquals("bytes=20000-", backend.takeRequest().getHeader("Range"));
        File apkFile = new File(partial.getTargetFilePath());
        assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(apkFile.toPath())));
        Dialog downloadView = ShadowDialog.getLatestDialog();
        // The bar's max is the whole file, 65536, not the 45536 bytes still missing.
        assertEquals(apk.length, ((android.widget.ProgressBar) downloadView.findViewById(Resources2.IdRes.prome_download_progress)).getMax());
    }

    @Test
    public void aHostThatIgnoresTheRangeAndSendsNoLengthStillGivesTheWholeApk() throws Exception {
        PromeEndpoints.publish(backend, APP, "2.2.0", "ADVICE", "", apk);
        // the host streams the whole file (chunked, so without a length) whatever range is asked
        backend.on("GET", "/prome/" + APP + "-2.2.0.apk",
                request -> new MockResponse().setChunkedBody(new Buffer().write(apk), 8192));
        // The partial holds 20000 bytes, but this host sends all 65536 from byte 0. Appending them
        // would leave 85536 bytes, so the equality check below proves the SDK starts the file
        // over.
        FileDownloadModel partial = partialDownload();

        startApp();
        dialogWith(Resources2.IdRes.prome_upgrade_now).findViewById(Resources2.IdRes.prome_upgrade_now).performClick();
        assertInstalls(installerIntent());
        assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(new File(partial.getTargetFilePath()).toPath())));
    }

    @Test
    public void wrongMd5DeletesTheFileAndPromptsAgain() throws Exception {
        // FORCE strategy, so the upgrade dialog comes back after a failed download.
        PromeEndpoints.publish(backend, APP, "2.2.0", "FORCE", "", apk);
        byte[] corrupted = apk.clone();
        // One byte changed at index 100, so the served file no longer matches the published apk.
        corrupted[100]++;
        // Replaces the bytes the backend serves for the 2.2.0 path with the corrupted copy.
        backend.store.put("prome.apk./prome/" + APP + "-2.2.0.apk", corrupted);
        startApp();
        Dialog first = dialogWith(Resources2.IdRes.prome_upgrade_now);
        first.findViewById(Resources2.IdRes.prome_upgrade_now).performClick();
        waitFor(() -> "文件校验不匹配，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        Dialog again = dialogWith(Resources2.IdRes.prome_upgrade_now);
        // A new dialog instance, not the first one reused, and it is showing.
        assertTrue(again != first && again.isShowing());
        // The file that failed the check is gone from the download folder.
        assertTrue(!new File(downloadDir(), APP + "-2.2.0.apk").exists());
        // No installer intent was started for the bad file.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void losingWifiShowsWifiHintAndResumeGoesOnOverMobileData() throws Exception {
        PromeEndpoints.publish(backend, APP, "2.2.0", "ADVICE", "", apk);
        // Mobile data before start, so the download click meets the Wi-Fi hint.
        network(ConnectivityManager.TYPE_MOBILE);
        startApp();
        dialogWith(Resources2.IdRes.prome_upgrade_now).findViewById(Resources2.IdRes.prome_upgrade_now).performClick();
        // The hint's resume button continues the download over mobile data, which then ends in an
        // install.
        Dialog hint = dialogWith(Resources2.IdRes.prome_wifi_hint_resume_download);
        hint.findViewById(Resources2.IdRes.prome_wifi_hint_resume_download).performClick();
        assertInstalls(installerIntent());
    }

    @Test
    public void tooLittleSpaceShowsNoSpaceDialog() throws Exception {
        PromeEndpoints.publish(backend, APP, "2.2.0", "ADVICE", "", apk);
        // A single free block, far less than the 64 KiB release needs, so the space check fails
        // and the no-space dialog with its retry button appears.
        ShadowStatFs.registerStats(downloadDir(), 100, 1, 1);
        startApp();
        dialogWith(Resources2.IdRes.prome_upgrade_now).findViewById(Resources2.IdRes.prome_upgrade_now).performClick();
        dialogWith(Resources2.IdRes.prome_no_space_retry_btn);
    }

    @Test
    public void completeNotificationOpensDefaultPromptActivityWhichInstalls() throws Exception {
        PromeEndpoints.publish(backend, APP, "2.2.0", "ADVICE", "", apk);
        startApp();
        dialogWith(Resources2.IdRes.prome_upgrade_now).findViewById(Resources2.IdRes.prome_upgrade_now).performClick();
        // Waits for the download to finish; the returned intent is not needed here.
        installerIntent();

        // Notification id 0 is where the completed-download notification is expected.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("下载完成", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent is expected to open DefaultPromptActivity, which then
        // has to start the installer from that intent alone.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DefaultPromptActivity.class.getName(), open.getComponent().getClassName());
        // create alone is enough: the prompt activity starts the installer while it is being
        // created.
        Robolectric.buildActivity(DefaultPromptActivity.class, open).create();
        assertInstalls(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void upgradeFromFilePromptsAsTheCheckDoes() throws Exception {
        // An upgrade description in the same JSON shape as a check response, written to the cache
        // dir. Its download URL is never fetched in this test.
        File json = new File(app.getCacheDir(), "upgrade.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(("{\"needUpgrade\":true,\"newVersionCode\":\"2.3.0\",\"newVersionName\":\"2.3.0\","
                    + "\"upgradeCopy\":\"本地升级\",\"upgradeStrategy\":\"ADVICE\",\"downloadUrl\":\"" + backend.url("/a.apk")
                    + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Auto check off so only the file drives the dialog; finally restores it because the
        // config is static and shared with later tests.
        PromeSdk.config.setAutoCheck(false);
        try {
            startApp();
            PromeSdk.showUpgradeFromFile(json.getPath());
            Dialog dialog = dialogWith(Resources2.IdRes.prome_upgrade_now);
            assertEquals("发现新版本 2.3.0", text(dialog, Resources2.IdRes.prome_upgrade_title));
            assertEquals("本地升级", text(dialog, Resources2.IdRes.prome_upgrade_content));
            assertNotNull(dialog);
        } finally {
            PromeSdk.config.setAutoCheck(true);
        }
    }
}
