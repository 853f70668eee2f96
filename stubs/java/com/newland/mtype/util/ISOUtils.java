package com.newland.mtype.util;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): byte helpers. */
public class ISOUtils {
    public static String hexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xff));
        }
        return hex.toString();
    }
}
