/*
 * Receives a FileDownloader's progress, its completed file path, or an error code.
 */
package com.lanvitor.android.sdk.prome.download;

/**
 * event callback for {@link FileDownloader} starts to report it`s life cycle.
 */
public interface DownloadListener {

    void onError(int error);

    void onComplete(String targetPath);

    void onProgress(long soFar, long target);

}
