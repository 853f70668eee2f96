/*
 * Runs one upgrade check, reporting the outcome through an UpgradeCallback.
 */
package com.lanvitor.android.sdk.prome.a;

public interface CheckPolicy {

    void check(UpgradeCallback callback);

}
