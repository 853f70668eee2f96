/*
 * Loads a filter dictionary from the bundled dict.json asset into a lazily created singleton, then
 * serves it as lists of Option value/label pairs. The constructor walks every top-level JSON
 * entry. The entry's name may list several dictionary names separated by commas, and its value is
 * an array of objects with "key" and "label". Every name in the list receives the same pairs.
 * getOptions then reads one dictionary by name and turns it into Options in file order. The
 * constructor is private, so init is the only way to get an instance.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;

import com.lanvitor.android.sdk.auction.data.Option;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionFilterUtil {

    /**
     * Created by the first init call and reused afterwards; the Context passed to later calls is
     * ignored.
     */
    private static AuctionFilterUtil auctionFilterUtil;

    /**
     * These strings are dictionary names. getOptions returns entries for one of them only when
     * dict.json lists the exact same string.
     */
    public static final String PARAM_EMISSION_FILTER = "PARAM_EMISSION_FILTER";// 车辆标准
    public static final String PARAM_EMISSION_TYPE = "PARAM_EMISSION_TYPE";// 排放标准
    public static final String PARAM_VEHICLE_TYPE = "PARAM_VEHICLE_TYPE";// 车辆类型
    public static final String PARAM_BILL_FILTER = "PARAM_BILL_FILTER";//增值税发票
    public static final String PARAM_PRICE_FILTER = "PARAM_PRICE_FILTER";// 价格
    public static final String PARAM_START_REMIND_TIME = "PARAM_START_REMIND_TIME";//开拍提醒时间
    public static final String PARAM_MILEAGE_FILTER = "PARAM_MILEAGE_FILTER";// 里程
    public static final String PARAM_AUCTION_CARS_FILTER_SEQUENCE = "PARAM_AUCTION_CARS_FILTER_SEQUENCE";//所有拍卖车的排序
    public static final String PARAM_ALL_AUCTION_CARS_FILTER_TIME_RELATED = "PARAM_ALL_AUCTION_CARS_FILTER_TIME_RELATED";//所有拍卖的日期相关过滤
    /**
     * Unlike the others, this value is not the constant's name, and lookups match on the value.
     */
    public static final String PARAM_GROUP_AUCTION_CAR_SORT = "PARAM_auction_car_sort";//专场车排序
    public static final String PARAM_AUCTION_CARS_FILTER_RANK = "PARAM_AUCTION_CARS_FILTER_RANK";//拍卖车排序

    public static final String PARAM_SPOT_AUCTION_CARS_FILTER_PRICE = "PARAM_SPOT_AUCTION_CARS_FILTER_PRICE"; //现车价格
    public static final String PARAM_SPOT_AUCTION_CARS_FILTER_EMISSION = "PARAM_SPOT_AUCTION_CARS_FILTER_EMISSION"; //现车排放标准
    public static final String PARAM_SPOT_AUCTION_CARS_FILTER_USE_AGE = "PARAM_SPOT_AUCTION_CARS_FILTER_USE_AGE"; //现车使用年限
    public static final String PARAM_CARS_FILTER_SEQUENCE = "PARAM_CARS_FILTER_SEQUENCE";//所有车源的排序
    public static final String PARAM_CARS_FILTER_SOURCE = "PARAM_CARS_FILTER_SOURCE";//所有车源的类型过滤
    public static final String PARAM_CARS_FILTER_AUTHENCATE = "PARAM_CARS_FILTER_AUTHENCATE";//所有车源的认证状态过滤
    public static final String PARAM_CARS_FILTER_SALE_WAY = "PARAM_CARS_FILTER_SALE_WAY";//所有车源的销售方式过滤
    public static final String PARAM_CARS_FILTER_MILE_AGE = "PARAM_CARS_FILTER_MILE_AGE";//所有车源的里程范围过滤
    public static final String PARAM_CARS_FILTER_USAGE_AGE = "PARAM_CARS_FILTER_USAGE_AGE";//所有车源的使用年限过滤
    public static final String PARAM_CARS_FILTER_EMISSION = "PARAM_CARS_FILTER_EMISSION";//所有车源的排放标准过滤
    public static final String PARAM_ADD_SUBS_EMISSION = "PARAM_ADD_SUBS_EMISSION";//增加订阅的排放标准过滤
    public static final String PARAM_SUBS_CARS_SEQUENCE = "PARAM_SUBS_CARS_SEQUENCE";//预约的调用接口
    public static final String PARAM_LEAGUE_FILTER_TYPE = "PARAM_LEAGUE_FILTER_TYPE";//联盟商家类型
    public static final String PARAM_LEAGUE_FILTER_SEQUENCE = "PARAM_LEAGUE_FILTER_SEQUENCE";//联盟商家排序
    public static final String PARAM_SUBS_CAR_SOURCE = "PARAM_SUBS_CAR_SOURCE";//预约车源的类型
    public static final String PARAM_SUBS_CARS_FILTER_SEQUENCE = "PARAM_SUBS_CARS_FILTER_SEQUENCE";//预约车源的排序

    /**
     * Source-retention marker with no members; it is discarded at compile time and has no effect
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)

    public @interface DicFileKey {

    }

    /**
     * Only the first call reads the asset. Every later call returns the same instance whatever
     * Context it passes.
     */
    public static AuctionFilterUtil init(Context context) {
        if (auctionFilterUtil == null) {
            auctionFilterUtil = new AuctionFilterUtil(context);
        }
        return auctionFilterUtil;
    }

    /**
     * The outer map is keyed by dictionary name. Each inner LinkedHashMap keeps option keys in
     * first-insertion order, which fixes the order getOptions returns. A repeated option key
     * replaces its label but keeps its original position.
     */
    private final Map<String, Map<String, String>> dict = new HashMap<>();

    private AuctionFilterUtil(Context context) {
        JSONObject jsonObject = FileUtil.getJSONObjectFromAssets(context, "dict.json");
        Iterator<String> it = jsonObject.keys();
        while(it.hasNext()) {
            String keys = it.next();
            // Example: an entry named "A,B" whose array holds {"key":"1","label":"x"} stores 1→x
            // in dictionary A and in dictionary B, each in its own inner map.
            String[] keysArr = keys.split(",");
            JSONArray dataJson = jsonObject.optJSONArray(keys);
            LogUtil.d("ARRAY=" + dataJson.toString());
            int optionsStrLength = dataJson.length();
            for (int i = 0; i < optionsStrLength; i++) {
                try {
                    JSONObject jsb = dataJson.optJSONObject(i);
                    // Array elements that are not JSON objects are skipped.
                    if (jsb == null) continue;
                    String key = jsb.optString("key");
                    String label = jsb.optString("label");
                    for (String k : keysArr) {
                        Map<String, String> map = dict.get(k);
                        if (map == null) {
                            map = new LinkedHashMap<>();
                            dict.put(k, map);
                        }
                        map.put(key, label);
                    }
                } catch (Exception e) {
                    LogUtil.e("native filter dictionary init failed.");
                }
            }
        }
    }

    /**
     * Never returns null; an unknown name gives an empty list. Each Option takes the stored key as
     * its value and the stored label as its label, and the list is built fresh on each call.
     */
    public List<Option> getOptions(String key) {
        Map<String, String> map = dict.get(key);
        List<Option> options = new ArrayList<>();
        if (map != null) {
            Set<String> set = map.keySet();
            for (String value : set) {
                String name = map.get(value);
                Option option = new Option();
                option.setLabel(name);
                option.setValue(value);
                options.add(option);
            }
        }
        return options;
    }
}
