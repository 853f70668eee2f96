/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters; the two
 * methods differ only in which failures give an empty string.
 */
package com.lanvitor.android.sdk.wallet.helper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密类
 */
public class Md5Util {
    /**
     * md5加密，出错时返回空字符串
     */
    public static String md5(String src) {
        StringBuilder sb = new StringBuilder();
        String encodedString = "";
        String ds = sb.toString();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes(Charset.forName("UTF-8")));
            byte[] digest = md.digest();
            for (int o = 0; o < digest.length; o++) {
                int d = digest[o];
                // Java bytes are signed, so adding 256 maps, for example, -1 to 255, which prints
                // as ff.
                if (d < 0) {
                    d += 256;
                }
                // Pads values below 16 to two characters, e.g. 10 becomes 0a, so every byte adds
                // exactly two characters.
                if (d < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(d));
            }
            ds = sb.toString();

        } catch (Exception e) {
            // Any exception, including one caused by a null src, gives an empty string.
            return encodedString;
        }

        return ds;
    }

    /*
     * md5加密，算法不可用时返回空字符串
     */
    public static String encryption(String strSrc) {
        String strDes = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strSrc.getBytes(Charset.forName("UTF-8")));
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < digest.length; i++) {
                int d = digest[i];
                if (d < 0) {
                    d += 256;
                }
                if (d < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(d));
            }

            strDes = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Only a missing MD5 algorithm is caught here; a null strSrc still throws.
            e.printStackTrace();
        }

        return strDes;
    }


}
