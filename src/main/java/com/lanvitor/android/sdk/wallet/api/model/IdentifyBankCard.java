/*
 * Bank card recognition result, built by Gson with these snake_case field names as the JSON keys.
 * fromJson ignores the receiving instance and returns a new object, so a throwaway no-arg instance
 * can serve as the factory.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;
import com.google.gson.Gson;
import org.json.JSONObject;

/**
 * 银行卡识别结果
 */
public class IdentifyBankCard implements JsonConvertable<IdentifyBankCard> {
    /**
     * A missing key leaves it false.
     */
    private boolean is_valid;
    private String bank_name;
    private String channel;
    private String iconUrl;
    private String bank_num;
    private String single_pay;
    private String single_day;

    @Override
    public IdentifyBankCard fromJson(Context context, JSONObject json) {
        return new Gson().fromJson(json.toString(), IdentifyBankCard.class);
    }

    public boolean is_valid() {
        return is_valid;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getChannel() {
        return channel;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBank_num() {
        return bank_num;
    }

    public String getSingle_pay() {
        return single_pay;
    }

    public String getSingle_day() {
        return single_day;
    }
}
