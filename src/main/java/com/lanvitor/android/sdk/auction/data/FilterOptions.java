/*
 * Builds the choice lists for the age and level filters; each call returns a fresh list of Option
 * entries whose labels come from string resources and whose values are fixed codes.
 */
package com.lanvitor.android.sdk.auction.data;

import android.content.Context;

import com.lanvitor.android.sdk.auction.AuctionResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：筛选项数据集合
 */
public class FilterOptions {
    /**
     * Returns four options in a fixed order: the unlimited entry first, with an empty value, then
     * "1", "2" and "3".
     */
    public static List<Option> getAgeOptions(Context context) {
        List<Option> options = new ArrayList<>();
        Option unlimit = new Option(context.getResources().getString(AuctionResources.StringRes.filter_age_unlimit), "");
        Option one = new Option(context.getResources().getString(AuctionResources.StringRes.filter_age_one), "1");
        Option two = new Option(context.getResources().getString(AuctionResources.StringRes.filter_age_two), "2");
        Option three = new Option(context.getResources().getString(AuctionResources.StringRes.filter_age_three), "3");

        options.add(unlimit);
        options.add(one);
        options.add(two);
        options.add(three);
        return options;
    }

    /**
     * Same pattern with five entries: the unlimited one with an empty value, then the codes "A" to
     * "D". Labels are read on every call, so they follow the context's current resources.
     */
    public static List<Option> getLevelOptions(Context context) {
        List<Option> options = new ArrayList<>();
        Option unlimit = new Option(context.getResources().getString(AuctionResources.StringRes.filter_level_unlimit), "");
        Option a = new Option(context.getResources().getString(AuctionResources.StringRes.filter_level_a), "A");
        Option b = new Option(context.getResources().getString(AuctionResources.StringRes.filter_level_b), "B");
        Option c = new Option(context.getResources().getString(AuctionResources.StringRes.filter_level_c), "C");
        Option d = new Option(context.getResources().getString(AuctionResources.StringRes.filter_level_d), "D");


        options.add(unlimit);
        options.add(a);
        options.add(b);
        options.add(c);
        options.add(d);
        return options;
    }
}
