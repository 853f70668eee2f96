/*
 * Label and value pair used as a selectable item; fromJson reads "name" as the label and "code" as
 * the value.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 选项: 显示名与取值 (地区/支行列表项的 JSON 为 {"name", "code"})
 */
public class Option implements Serializable, JsonConvertable<Option> {
    private String label;
    private String value;

    public Option() {
    }

    public Option(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public Option fromJson(Context context, JSONObject json) {
        // Missing keys do not throw, and a new Option is returned rather than this one being
        // filled.
        return new Option(json.optString("name"), json.optString("code"));
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
