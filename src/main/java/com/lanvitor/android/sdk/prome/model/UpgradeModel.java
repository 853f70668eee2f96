/*
 * Read-only answer from the upgrade backend, describing the new build when one is needed; only
 * getters exist, so every value is whatever the parsed JSON held.
 */
package com.lanvitor.android.sdk.prome.model;

/**
 * The upgrade backend's answer (the {@code data} of {@link StandResp}, or an upgrade JSON file).
 */
public class UpgradeModel {
    private boolean needUpgrade;
    /**
     * The version code is text, not a number, and the strategy here is a name, where UpgradeInfo
     * holds a number.
     */
    private String newVersionCode;
    private String newVersionName;
    private String newMd5;
    private long newSize;
    private String downloadUrl;
    private String refreshUrl;
    private String upgradeCopy;
    /**
     * FORCE, ADVICE or PASSIVE.
     */
    private String upgradeStrategy;

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public long getNewSize() {
        return newSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public String getUpgradeCopy() {
        return upgradeCopy;
    }

    public String getUpgradeStrategy() {
        return upgradeStrategy;
    }
}
