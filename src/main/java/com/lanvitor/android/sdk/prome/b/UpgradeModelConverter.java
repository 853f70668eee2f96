/*
 * Maps a backend UpgradeModel onto the UpgradeInfo used by the prompt code, copying download,
 * checksum, size, description and version fields and reducing the upgrade decision to one integer
 * strategy.
 */
package com.lanvitor.android.sdk.prome.b;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.model.UpgradeModel;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;

/**
 * Convert {@link UpgradeModel} to {@link UpgradeInfo}
 */
public class UpgradeModelConverter {
    public static UpgradeInfo toUpgradeInfo(UpgradeModel model) {
        UpgradeInfo info = new UpgradeInfo();
        info.setDownloadUrl(model.getDownloadUrl());
        info.setFileMd5(model.getNewMd5());
        info.setFileSize(model.getNewSize());
        info.setRefreshUrl(model.getRefreshUrl());
        info.setUpgradeDesc(model.getUpgradeCopy());
        info.setUpgradeVersion(model.getNewVersionName());
        info.setUpgradeStrategy(resolveStrategy(model));
        return info;
    }

    /**
     * An upgrade counts only when the model flags one and the installed version compares lower
     * than the offered version code. In that case PASSIVE gives 3, FORCE 1, ADVICE 2 and any other
     * string 0. For example, needUpgrade true with an older app version and ADVICE gives 2, while
     * an equal version gives 0 whatever the string.
     */
    public static int resolveStrategy(UpgradeModel model) {
        // 0: no upgrade
        int strategy = 0;
        if (model.isNeedUpgrade()) {
            if (ApkInstaller.compareVersion(ApkInstaller.getAppVersion(), model.getNewVersionCode()) < 0) {
                switch (model.getUpgradeStrategy()) {
                    case "PASSIVE":
                        strategy = 3;
                        break;
                    case "FORCE":
                        strategy = 1;
                        break;
                    case "ADVICE":
                        strategy = 2;
                        break;
                    default:
                        break;
                }
            }
        }
        return strategy;
    }
}
