package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (a location service, not served): the city and coordinates of the fix.
 */
public class BDLocation {
    private final String city;
    private final double latitude;
    private final double longitude;

    public BDLocation(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "BDLocation{city=" + city + "}";
    }
}
