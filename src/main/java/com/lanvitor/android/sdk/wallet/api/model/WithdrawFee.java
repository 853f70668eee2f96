/*
 * Holds a withdrawal fee estimate and the state of the two payout options. Gson parses it from
 * JSON, and the page then adjusts it through setters. It is Serializable, so it can travel in an
 * Intent or Bundle.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 提现手续费试算结果与页面状态 (T0/T1 状态: 0 未选, 1 选中, 2 不可用)
 */
public class WithdrawFee implements JsonConvertable<WithdrawFee>, Serializable {
    private String inputAmount;
    private String calculateAmount;
    private String fee;
    /**
     * Defaults to 0 when the JSON omits it, and so does t1State.
     */
    private int t0State;
    private int t1State;
    /**
     * t0, t1, show_branch and the two fee doubles have no setters, so only the JSON parse sets
     * them.
     */
    private boolean t0;
    private boolean t1;
    private boolean show_branch;
    private double t0Fee;
    private double t1Fee;

    @Override
    public WithdrawFee fromJson(Context context, JSONObject json) {
        // Returns a new instance and leaves this one unchanged. Keys must match field names such
        // as show_branch and t0Fee exactly.
        return new Gson().fromJson(json.toString(), WithdrawFee.class);
    }

    public String getInputAmount() {
        return inputAmount;
    }

    public void setInputAmount(String inputAmount) {
        this.inputAmount = inputAmount;
    }

    public String getCalculateAmount() {
        return calculateAmount;
    }

    public void setCalculateAmount(String calculateAmount) {
        this.calculateAmount = calculateAmount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getT0State() {
        return t0State;
    }

    public void setT0State(int t0State) {
        this.t0State = t0State;
    }

    public int getT1State() {
        return t1State;
    }

    public void setT1State(int t1State) {
        this.t1State = t1State;
    }

    public boolean isT0() {
        return t0;
    }

    public boolean isT1() {
        return t1;
    }

    public boolean isShow_branch() {
        return show_branch;
    }

    public double getT0Fee() {
        return t0Fee;
    }

    public double getT1Fee() {
        return t1Fee;
    }
}
