/*
 * Downloads a zip archive on a new background thread using a shared OkHttp client, writes it to
 * savePath, then extracts it under unzipDir, reporting each stage to the listener. Every report
 * goes through post, which moves it onto the main thread, so listener methods never run on the
 * worker. The savePath and listener fields are shared between the caller and the worker, and each
 * download call overwrites them, so one instance should run one download at a time.
 */
package com.lanvitor.android.webview.helper.download;

import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.sdk.sdkbase.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载 zip 包到 savePath 并解压到 unzipDir; 回调都在主线程.
 * 服务器答非 2xx 时 onFailed, 网络或解压出错时 onError.
 */
public class ZipDownloader {

    public interface DownloadListener {
        void onStarted();

        /**
         * 0-100, 100 表示下载完成、正在解压
         */
        void onProgress(int percent);

        void onFinished(String savePath);

        void onError(Exception e);

        void onFailed(Exception e);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String savePath;
    private DownloadListener listener;

    public void download(final String url, final String savePath, final String unzipDir, DownloadListener listener) {
        this.savePath = savePath;
        this.listener = listener;
        // Posted before the thread starts, so onStarted always comes before any progress report.
        post(Event.STARTED, 0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An invalid address makes the request builder throw IllegalArgumentException,
                // which the catch turns into onError. The response is closed when the block ends.
                try (Response response = CLIENT.newCall(new Request.Builder().url(ServerUrls.redirect(url)).build()).execute()) {
                    // Any non-2xx status ends the run with onFailed, and nothing is written to
                    // savePath.
                    if (!response.isSuccessful()) {
                        post(Event.FAILED, 0, new IOException("HTTP " + response.code() + " for " + url));
                        return;
                    }
                    save(response.body());
                    // Sent only after the file is fully written, because save stops at 99.
                    post(Event.PROGRESS, 100, null);
                    unzip(savePath, unzipDir);
                    post(Event.FINISHED, 0, null);
                } catch (IOException | IllegalArgumentException e) {
                    post(Event.ERROR, 0, e);
                }
            }
        }).start();
    }

    private void save(ResponseBody body) throws IOException {
        long total = body.contentLength();
        long done = 0;
        int shown = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(savePath)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Scaled to 99 so that 100 is reserved for the end of the transfer: with total
                // 1000 bytes and 500 done, 500 * 99 / 1000 gives 49. When the length is unknown,
                // total is -1 and every report is 0.
                int percent = total > 0 ? (int) (done * 99 / total) : 0;
                // Posts only when the whole percentage changes, giving at most 100 reports per
                // file. shown starts at -1, so the first chunk always reports.
                if (percent != shown) {
                    shown = percent;
                    post(Event.PROGRESS, percent, null);
                }
            }
        }
    }

    private static void unzip(String zipPath, String unzipDir) throws IOException {
        byte[] buffer = new byte[8192];
        // The canonical form resolves links and parent references, so the check below compares
        // real locations.
        String rootPath = new File(unzipDir).getCanonicalPath();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(unzipDir, entry.getName());
                String filePath = file.getCanonicalPath();
                // Rejects entries that resolve outside unzipDir; for example, ../x under /a/b
                // resolves to /a/x. Appending the separator stops a sibling such as /a/bc from
                // passing as a prefix match. Files already extracted stay on disk when this
                // throws.
                if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates parent folders because a file entry can come before its directory entry,
                // or without one.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private enum Event { STARTED, PROGRESS, FINISHED, ERROR, FAILED }

    /**
     * Event, percent and exception are captured per call, while savePath and listener are read
     * from the fields when the runnable runs on the main thread.
     */
    private void post(final Event event, final int percent, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case STARTED:
                        listener.onStarted();
                        break;
                    case PROGRESS:
                        listener.onProgress(percent);
                        break;
                    case FINISHED:
                        listener.onFinished(savePath);
                        break;
                    case ERROR:
                        listener.onError(e);
                        break;
                    // The default branch covers FAILED, the only value left.
                    default:
                        listener.onFailed(e);
                        break;
                }
            }
        });
    }
}
