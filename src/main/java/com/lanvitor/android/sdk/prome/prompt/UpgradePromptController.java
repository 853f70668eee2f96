/*
 * Routes one upgrade check's events to a PromptView. The expected order is notifyCheckStarted,
 * then either onCheckResult or notifyPermissionCheck, and both of those hide the checking
 * indicator first. onCheckResult filters the upgrade it is given by whether the user asked for the
 * check and by the upgrade's strategy number. It may skip the prompt altogether: it saves the info
 * and starts a download through PromeSdk instead. forceShow and the view are fixed per instance,
 * so one instance always behaves as either a user's check or a silent one.
 */
package com.lanvitor.android.sdk.prome.prompt;

import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;

/**
 * Decides what one check shows: a user's check (forceShow) shows its progress and every result; a silent check shows
 * only forced and advised upgrades.
 */
public class UpgradePromptController {
    private final boolean forceShow;
    private final PromptView prompt;

    public UpgradePromptController(boolean forceShow, PromptView prompt) {
        this.forceShow = forceShow;
        this.prompt = prompt;
    }

    public void notifyCheckStarted() {
        if (forceShow) {
            prompt.showCheckingPrompt(true);
        }
    }

    /**
     * @param info the upgrade found, or null when the installed version is the latest
     */
    public void onCheckResult(UpgradeInfo info) {
        // Hidden on every result, including ones that show nothing else, so a user's check never
        // leaves its indicator up.
        prompt.showCheckingPrompt(false);
        if (info == null) {
            // Only a user's check hears that nothing newer exists; a silent check ends without any
            // prompt.
            if (forceShow) {
                prompt.showMessagePrompt("当前已是最新版本", false);
            }
            return;
        }
        // 3: passive, offered only when the user asks
        if (!forceShow && info.getUpgradeStrategy() == 3) {
            return;
        }
        // Three conditions must all hold to skip the prompt and download straight away:
        // auto-download is on in the SDK config, the strategy is not 1, and the active network is
        // Wi-Fi. So strategy 1 always reaches the prompt. The info is saved before the download
        // starts so the finished file can be checked against it.
        if (PromeSdk.config.isAutoDownload() && info.getUpgradeStrategy() != 1 && ApkInstaller.isWifiConnected()) {
            DownloadStore.saveUpgradeInfo(info);
            PromeSdk.download(info.getDownloadUrl(), false);
            return;
        }
        prompt.showUpgradePrompt(info);
    }

    /**
     * The check ended with nothing to offer: the download folder must still be writable for a later upgrade.
     */
    public void notifyPermissionCheck() {
        prompt.showCheckingPrompt(false);
        // Unlike the results, this prompt ignores forceShow: a silent check also asks for write
        // access when the folder can't be written.
        if (!ConfigUtils.isDownloadPathWritable()) {
            prompt.showWritePermissionPrompt();
        }
    }
}
