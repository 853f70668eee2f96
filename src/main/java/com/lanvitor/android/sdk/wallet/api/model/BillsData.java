/*
 * Holds a page of bills decoded by Gson. isHasMore judges from the page length whether another
 * page may exist.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 账单数据
 */

public class BillsData implements JsonConvertable<BillsData> {

    public static final int PAGE_SIZE = 40;

    private ArrayList<Bill> items;

    @Override
    public BillsData fromJson(Context context, JSONObject data) {
        // Gson builds a new object from the JSON and leaves this instance untouched.
        return new Gson().fromJson(data.toString(), BillsData.class);
    }

    public ArrayList<Bill> getItems() {
        return items;
    }

    public void setItems(ArrayList<Bill> items) {
        this.items = items;
    }

    /**
     * Example: 40 or 80 items give true, while 35 or 0 items give false.
     */
    public boolean isHasMore() {
        //没有更多，返回false
        if (items.size() == 0) {
            return false;
        }
        //返回整页时才可能有下一页
        return items.size() % PAGE_SIZE == 0;
    }
}
