/*
 * Runs a single upgrade check and routes its outcome to an UpgradePromptController. start tells
 * the controller a check began, then hands the policy an internal ResultHandler. When the policy
 * calls back, the handler reads the shared canceled flag and then forwards the UpgradeInfo,
 * reports null for no upgrade, or asks the controller for a permission check. cancel only
 * suppresses results that arrive afterwards and does not stop the policy's own work.
 */
package com.lanvitor.android.sdk.prome.a;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.prompt.UpgradePromptController;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;

/**
 * 更新检查
 */
public class UpgradeChecker {

    private UpgradePromptController promptHandler;
    private UpgradeCallback callback;
    private CheckPolicy checkPolicy;
    /**
     * Volatile, so a cancel from another thread is seen by callbacks delivered on the policy's
     * thread.
     */
    private volatile boolean canceled = false;

    public UpgradeChecker(CheckPolicy checkPolicy, UpgradePromptController promptHandler) {
        this.checkPolicy = checkPolicy;
        this.promptHandler = promptHandler;
        this.callback = new ResultHandler();
        if (checkPolicy == null) throw new IllegalArgumentException("checkPolicy can`t be null");
        if (promptHandler == null)
            throw new IllegalArgumentException("promptHandler can`t be null");
    }

    public void start() {
        if (promptHandler != null) promptHandler.notifyCheckStarted();
        checkPolicy.check(callback);
    }


    private class ResultHandler implements UpgradeCallback {

        @Override
        public void onUpgrade(UpgradeInfo info) {
            if (canceled) return;
            // An upgrade that DownloadStore.isUpgradable rejects for the local version code is
            // handled the same way as a failure rather than shown.
            if (DownloadStore.isUpgradable(info, ConfigUtils.getLocalVersionCode())) {
                promptHandler.onCheckResult(info);
            } else {
                promptHandler.notifyPermissionCheck();
            }
        }

        @Override
        public void onLatest() {
            if (canceled) return;
            promptHandler.onCheckResult(null);
        }

        @Override
        public void onFailure() {
            if (canceled) return;
            promptHandler.notifyPermissionCheck();
        }
    }

    public void cancel() {
        canceled = true;
    }
}
