/*
 * Carries the chosen upgrade from the prompt to the installer. PromptManager saves it through
 * DownloadStore when the user accepts. The retry path and DefaultPromptActivity read it back, to
 * find the download URL and the finished APK.
 */
package com.lanvitor.android.sdk.prome.model;

/**
 * An upgrade offered to the user; stored while it is downloaded.
 */
public class UpgradeInfo {
    private String downloadUrl;
    private String fileMd5;
    private long fileSize;
    private String refreshUrl;
    private String upgradeDesc;
    private String upgradeVersion;
    /**
     * 0 none, 1 force, 2 advice, 3 passive.
     */
    private int upgradeStrategy;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    /**
     * Shown as the upgrade dialog's body text.
     */
    public String getUpgradeDesc() {
        return upgradeDesc;
    }

    public void setUpgradeDesc(String upgradeDesc) {
        this.upgradeDesc = upgradeDesc;
    }

    /**
     * Shown after the new-version title text in the upgrade dialog.
     */
    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    /**
     * PromptManager treats 1 as a forced upgrade: the dialog can't be cancelled and its cancel
     * button is hidden.
     */
    public int getUpgradeStrategy() {
        return upgradeStrategy;
    }

    public void setUpgradeStrategy(int upgradeStrategy) {
        this.upgradeStrategy = upgradeStrategy;
    }
}
