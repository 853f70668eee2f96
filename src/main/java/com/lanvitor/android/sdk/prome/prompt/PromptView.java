/*
 * Declares the screens the upgrade flow asks for, from the checking indicator to the upgrade offer
 * and the Wi-Fi, storage and write-permission warnings; an implementation decides how each is
 * drawn.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.app.Application;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

/**
 * Shows the SDK's prompts to the user.
 */
public interface PromptView {

    /**
     * @param downloadOver the download has ended for good: its view goes away
     */
    void showMessagePrompt(String message, boolean downloadOver);

    /**
     * Called with true when a user's check starts, and with false before every result or
     * permission check.
     */
    void showCheckingPrompt(boolean show);

    void showUpgradePrompt(UpgradeInfo info);

    void showWifiChangePrompt();

    void showNoSpacePrompt();

    void showWritePermissionPrompt();

    /**
     * Tracks the activity prompts are shown over; null when not needed.
     */
    Application.ActivityLifecycleCallbacks getLifecycleCallbacks();
}
