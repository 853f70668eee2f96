/*
 * Carries the texts and switches for the withdrawal page, built from a server JSON object through
 * Gson. Each field is read only through a getter, and nothing in the class changes a field after
 * parsing. Item holds one title and tip pair for each entry of the items list.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * 提现页的文案与设置: 到账方式 (0 次日到账, 1 两小时到账)、限额提示、手续费、结果提示
 */
public class WithdrawCopyWriter implements JsonConvertable<WithdrawCopyWriter> {
    private String notification;
    private List<Item> items;
    private String toBLimitTips;
    private String limitTips;
    /**
     * Stays false unless the JSON sets it, because Gson leaves an absent boolean at its default.
     */
    private boolean t0Enabled;
    private String t1TxTitle;
    private String fee;
    private String resultTips;
    private String fundoutTimeTips;
    private String successTipT1;
    private String successTipT0;

    @Override
    public WithdrawCopyWriter fromJson(Context context, JSONObject json) {
        // Gson builds a fresh object from the JSON text, so the receiver stays untouched and
        // callers must use the returned value. JSON keys must match the field names exactly, for
        // example toBLimitTips, and keys that are absent leave their fields null or false.
        return new Gson().fromJson(json.toString(), WithdrawCopyWriter.class);
    }

    public static class Item {
        private String txTitle;
        private String txTip;

        public String getTxTitle() {
            return txTitle;
        }

        public String getTxTip() {
            return txTip;
        }
    }

    public String getNotification() {
        return notification;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getToBLimitTips() {
        return toBLimitTips;
    }

    public String getLimitTips() {
        return limitTips;
    }

    public boolean isT0Enabled() {
        return t0Enabled;
    }

    public String getT1TxTitle() {
        return t1TxTitle;
    }

    public String getFee() {
        return fee;
    }

    public String getResultTips() {
        return resultTips;
    }

    public String getFundoutTimeTips() {
        return fundoutTimeTips;
    }

    public String getSuccessTipT1() {
        return successTipT1;
    }

    public String getSuccessTipT0() {
        return successTipT0;
    }
}
