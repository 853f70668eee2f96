/*
 * Downloads one file described by a FileDownloadModel on the calling thread, resuming from a
 * partly written temp file when the saved state allows. run decides whether to resume and sends a
 * GET, with a Range header if resuming. It streams the body into the temp file while updating the
 * model, then renames the temp file to the target path once every byte has arrived. Pause,
 * disconnection and network-policy checks run after each chunk, and errors become numeric codes on
 * the DownloadListener. The model is always saved to DownloadStore at the end so a later run can
 * continue.
 */
package com.lanvitor.android.sdk.prome.download;

import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * {@link Runnable} impletatation of resumable file download.
 */
public class FileDownloader implements Runnable {

    private OkHttpClient client;
    private FileDownloadModel model;
    private boolean wifiOnly;
    private DownloadListener listener;
    private volatile boolean paused = false;
    /**
     * Position and time of the last listener progress report, used to throttle it; both start at
     * 0.
     */
    private long lastReportedBytes = 0;
    private long lastUpdateTime = 0;


    public FileDownloader(OkHttpClient client, FileDownloadModel model, DownloadListener listener, boolean wifiOnly) {
        this.client = client;
        this.model = model;
        this.listener = listener;
        this.wifiOnly = wifiOnly;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // When the saved state cannot be used, both temp and target files are deleted and the
        // download starts from byte 0.
        boolean canResume = canResume();
        if (!canResume) {
            deleteFiles();
        }

        Request.Builder builder = new Request.Builder().url(model.getUrl());
        builder.cacheControl(CacheControl.FORCE_NETWORK);

        if (canResume) {
            // For example, a saved soFar of 4000 sends bytes=4000-, asking only for the remainder.
            builder.header("Range", ConfigUtils.format("bytes=%d-", model.getSoFar()));
        }
        long total = -1;
        long soFar = 0;
        RandomAccessFile outRaf = null;

        try {
            Response response = client.newCall(builder.build()).execute();
            boolean isRespOk = response.code() == HttpURLConnection.HTTP_OK;
            boolean isRespPartial = response.code() == HttpURLConnection.HTTP_PARTIAL;
            // A 206 is accepted only when a range was requested; any other status, including a 206
            // without resume, becomes an HTTP error with code 1.
            if (!isRespOk && !(isRespPartial && canResume)) {
                throw new FileDownloadHttpException();
            }
            total = model.getTotal();
            // A full 200 response restarts from zero, so its Content-Length replaces the stored
            // total. A 206 keeps the stored total unless that total is not positive, in which case
            // the response length is taken. Content-Length is -1 when the server omits it.
            if (isRespOk || total <= 0) {
                total = response.body().contentLength();
                model.setTotal(total);
            }
            // soFar stays 0 for a 200, so counting restarts along with the truncated file.
            if (isRespPartial) {
                soFar = model.getSoFar();
            }
            // 1: downloading
            model.setStatus(1);
            // Before any byte is written, this can throw FileOutOfSpaceException if free space
            // cannot hold the rest of the file.
            outRaf = openTempFile(isRespPartial, total);
            InputStream inputStream = response.body().byteStream();
            byte[] buff = new byte[8192];
            int count;
            // The stop check runs after each written chunk, so a pause takes effect after at most
            // one more 8192-byte buffer.
            do {
                count = inputStream.read(buff);
                if (count == -1) {
                    break;
                }
                outRaf.write(buff, 0, count);
                soFar += count;
                //update progress
                onProgress(soFar, total);
                //check if to stop download
            } while (!shouldStop());
            // Completion needs every expected byte or, with an unknown length, the end of the
            // stream. A paused or short download leaves the temp file in place for a later resume.
            if (soFar == total || (total < 0 && count == -1)) {
                renameTempFile();
                // 2: completed
                model.setStatus(2);
                //a successful downloading task.
                onComplete();
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            if (outRaf != null) {
                try {
                    outRaf.close();
                } catch (IOException ignored) {
                }
            }
            // Runs after success, pause and failure alike, saving soFar, total and status so
            // canResume can use them on the next run.
            DownloadStore.update(model);
        }
    }

    /**
     * Stops the download after the chunk being read; what was downloaded stays for a resume.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Any existing target is removed first, then the temp file is renamed onto it; the final
     * delete only matters if the rename did not happen.
     */
    private void renameTempFile() {
        String tempPath = model.getTempFilePath();
        String targetPath = model.getTargetFilePath();
        File tempFile = new File(tempPath);
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        tempFile.renameTo(targetFile);
        tempFile.delete();
    }

    /**
     * Resuming needs a nonzero saved position and a temp file at least that long. When the total
     * is known, the file must also be no longer than the total, with bytes still missing. Example:
     * soFar 4000, a 4096-byte file and total 10000 resume; soFar 10000 with total 10000 does not.
     */
    private boolean canResume() {
        long fileSize = new File(model.getTempFilePath()).length();
        // a total of -1 means the size is unknown
        return model.getSoFar() != 0 && fileSize >= model.getSoFar() &&
                (model.getTotal() == -1L
                        || (fileSize <= model.getTotal() && model.getSoFar() < model.getTotal()));
    }

    private void deleteFiles() {
        ConfigUtils.deleteFile(model.getTempFilePath());
        ConfigUtils.deleteFile(model.getTargetFilePath());
    }

    /**
     * Returns true only for a pause. Losing the network, or leaving Wi-Fi in wifi-only mode,
     * throws instead, so run ends in handleError.
     */
    private boolean shouldStop() {
        if (paused) {
            //request pause
            return true;
        }
        if (!ApkInstaller.isNetworkConnected()) {
            throw new FileDownloadDisconnectException();
        }
        if (wifiOnly && !ApkInstaller.isWifiConnected()) {
            throw new FileDownloadNetworkPolicyException();
        }
        return false;
    }

    /**
     * The model's soFar is updated on every chunk. The listener is called only when both more than
     * the configured byte step and more than the configured interval have passed since the last
     * report. Because lastUpdateTime starts at 0, the first report depends on the byte step alone.
     * The final chunk may go unreported; onComplete follows it.
     */
    private void onProgress(long soFar, long target) {
        model.setSoFar(soFar);
        long curTick = SystemClock.elapsedRealtime();
        long bytesDelta = soFar - lastReportedBytes;
        long tickDelta = curTick - lastUpdateTime;
        if (bytesDelta > PromeSdk.config.getMinBytesStep() &&
                tickDelta > PromeSdk.config.getProgressInterval()) {
            listener.onProgress(soFar, target);
            lastReportedBytes = soFar;
            lastUpdateTime = curTick;
        }
    }

    private void onComplete() {
        listener.onComplete(model.getTargetFilePath());
    }

    /**
     * Codes are 1 for FileDownloadHttpException, 3 for a disconnect, 2 for the network policy, 4
     * for out of space and 5 for anything else. Socket and SSL errors go through retryAfterDelay
     * instead of getting a code directly.
     */
    private void handleError(Exception e) {
        if (e instanceof FileDownloadHttpException) {
            listener.onError(1);
        } else if (e instanceof FileDownloadDisconnectException) {
            listener.onError(3);
        } else if (e instanceof FileDownloadNetworkPolicyException) {
            listener.onError(2);
        } else if (e instanceof FileOutOfSpaceException) {
            listener.onError(4);
        } else if (e instanceof SocketException || e instanceof SSLException) {
            retryAfterDelay();
        } else {
            listener.onError(5);
        }
    }

    /**
     * Waits one second, logging an interruption, then checks the network once. It reports code 2
     * when wifi-only mode finds a network that is not Wi-Fi, and code 3 otherwise.
     */
    private void retryAfterDelay() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (wifiOnly) {
            if (ApkInstaller.isNetworkConnected() && !ApkInstaller.isWifiConnected()) {
                listener.onError(2);
            } else {
                listener.onError(3);
            }
        } else {
            listener.onError(3);
        }
    }

    /**
     * An empty temp path is rejected at once. The space check compares free space with the bytes
     * still to be added: total 10000 with an existing 4096-byte file needs 5904 free. The check is
     * skipped when the total is unknown. A resume seeks to the saved soFar; otherwise the file is
     * truncated to zero.
     */
    private RandomAccessFile openTempFile(boolean resume, long total) throws IOException {
        String tempPath = model.getTempFilePath();
        if (TextUtils.isEmpty(tempPath)) {
            throw new RuntimeException("found invalid internal destination path, empty");
        }
        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            if (!tempFile.createNewFile()) {
                throw new IOException(ConfigUtils.format("create new file error  %s", tempFile.getAbsolutePath()));
            }
        }
        RandomAccessFile tempRaf = new RandomAccessFile(tempFile, "rw");
        if (total > 0) {
            long fileExpand = total - tempRaf.length();
            long freeSpace = ConfigUtils.getAvailableSpace(tempPath);
            if (freeSpace < fileExpand) {
                tempRaf.close();
                throw new FileOutOfSpaceException();
            }
        }
        if (resume) {
            tempRaf.seek(model.getSoFar());
        } else {
            tempRaf.setLength(0);
        }
        return tempRaf;
    }
}
