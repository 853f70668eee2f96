/*
 * Receives one upgrade check outcome: an available upgrade, latest, or failure.
 */
package com.lanvitor.android.sdk.prome.a;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

public interface UpgradeCallback {

    void onUpgrade(UpgradeInfo info);

    void onLatest();

    void onFailure();
}
