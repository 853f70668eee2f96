/*
 * Converts a list of auction states into Option entries, one per state, in input order. The class
 * is both the wrapper, through states, and each element; an element's own state and states fields
 * are never read.
 */
package com.lanvitor.android.sdk.auction.data.dto;

import com.lanvitor.android.sdk.auction.data.Option;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public class UserAuctionStateDTO implements Serializable, Transformable<List<Option>> {

    public List<UserAuctionStateDTO> states;

    public String state_string;
    public String state_message;
    public int cars_count;
    public int state;

    @Override
    public List<Option> transform() {
        if (states == null) {
            throw new NullPointerException("获取数据异常");
        }
        List<Option> results = new ArrayList<>();
        for (UserAuctionStateDTO state : states) {
            Option option = new Option();
            option.setLabel(state.state_message);
            option.setValue(state.state_string);
            // cars_count becomes the summary as text, so 12 gives "12".
            option.setSummary(String.valueOf(state.cars_count));
            results.add(option);
        }
        return results;
    }
}
