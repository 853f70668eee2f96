/*
 * Serializable province with its list of cities; City only wraps a name set through its
 * constructor and has no no-argument constructor.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.util.List;

public final class ProvinceVO implements java.io.Serializable {

    public String provinceName;
    public List<City> cities;

    /**
     * Like its parent, this class is Serializable.
     */
    public static class City implements java.io.Serializable {
        public String cityName;

        public City(String cityName) {
            this.cityName = cityName;
        }
    }
}
