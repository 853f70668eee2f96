/*
 * Read-only, because only getters exist, so success and data keep whatever the JSON parse put in
 * them.
 */
package com.lanvitor.android.sdk.prome.model;

/**
 * The upgrade backend's envelope: {@code {"success":true,"data":{...}}}.
 */
public class StandResp {
    private boolean success;
    private UpgradeModel data;

    public boolean isSuccess() {
        return success;
    }

    public UpgradeModel getData() {
        return data;
    }
}
