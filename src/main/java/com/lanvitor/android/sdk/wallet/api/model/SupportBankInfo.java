/*
 * Holds a Gson-decoded list of supported-bank entries, each with an h5 string and a
 * supportBankInfo string.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportBankInfo implements JsonConvertable<SupportBankInfo> {

    private List<Info> items;

    @Override
    public SupportBankInfo fromJson(Context context, JSONObject data) throws JSONException {
        // Returns a new object that Gson builds from the JSON items array, and leaves this
        // instance unused. Renaming a field here or in Info changes which JSON key Gson reads.
        return new Gson().fromJson(data.toString(), SupportBankInfo.class);
    }

    public List<Info> getItems() {
        return items;
    }

    public void setItems(List<Info> items) {
        this.items = items;
    }

    public static class Info {

        private String h5;
        private String supportBankInfo;

        public String getH5() {
            return h5;
        }

        public void setH5(String h5) {
            this.h5 = h5;
        }

        public String getSupportBankInfo() {
            return supportBankInfo;
        }

        public void setSupportBankInfo(String supportBankInfo) {
            this.supportBankInfo = supportBankInfo;
        }

    }

}
