/*
 * Checks for an upgrade against a JSON string fixed at construction, parsing it into an
 * UpgradeModel and converting it with the same rules as the HTTP check.
 */
package com.lanvitor.android.sdk.prome.b;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.prome.a.CheckPolicy;
import com.lanvitor.android.sdk.prome.a.UpgradeCallback;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.model.UpgradeModel;

/**
 * update policy that can directly use local json string for upgarde info check.
 */
public class JsonPolicy implements CheckPolicy {

    private String jsonString;
    private Gson gson = new Gson();

    public JsonPolicy(String jsonString) {
        this.jsonString = jsonString;
    }

    @Override
    public void check(UpgradeCallback callback) {
        // Runs synchronously, so the callback fires on the caller's thread before check returns.
        // Any parse or conversion error, including a null string that Gson turns into a null
        // model, ends in onFailure.
        try {
            UpgradeModel model = gson.fromJson(jsonString, UpgradeModel.class);
            UpgradeInfo upgradeInfo = UpgradeModelConverter.toUpgradeInfo(model);
            // strategy 0 means no upgrade
            if (upgradeInfo.getUpgradeStrategy() != 0) {
                callback.onUpgrade(upgradeInfo);
            } else {
                callback.onLatest();
            }
        } catch (Exception e) {
            callback.onFailure();
        }
    }
}
