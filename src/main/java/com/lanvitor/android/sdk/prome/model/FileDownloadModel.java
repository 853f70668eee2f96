/*
 * Holds one download's URL, location and progress. From the folder and the file name it derives
 * three sibling paths: the finished file, a .temp file and a .info file.
 */
package com.lanvitor.android.sdk.prome.model;

import java.io.File;

/**
 * State of one download, stored beside the file it downloads.
 */
public class FileDownloadModel {
    private String url;
    private String fileName;
    private String path;
    /**
     * 1 downloading, 2 completed.
     */
    private int status;
    /**
     * Bytes received so far, counted against total.
     */
    private long soFar;
    /**
     * -1 while unknown.
     */
    private long total = -1;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSoFar() {
        return soFar;
    }

    public void setSoFar(long soFar) {
        this.soFar = soFar;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Needs path and fileName set first; with path /sdcard/dl and fileName a.apk this gives
     * /sdcard/dl/a.apk, and the temp path is /sdcard/dl/a.apk.temp.
     */
    public String getTargetFilePath() {
        return new File(path, fileName).getPath();
    }

    public String getTempFilePath() {
        return getTargetFilePath() + ".temp";
    }

    public String getInfoFilePath() {
        return getTargetFilePath() + ".info";
    }
}
