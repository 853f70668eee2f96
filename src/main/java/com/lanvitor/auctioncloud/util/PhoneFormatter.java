/*
 * Groups an 11-digit number as 3-4-4, e.g. 12345678901 becomes 123 4567 8901; null or any other
 * length is returned untouched.
 */
package com.lanvitor.auctioncloud.util;

/**
 * 手机号显示格式: 138 1234 5678
 */
public class PhoneFormatter {

    public static String format(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
