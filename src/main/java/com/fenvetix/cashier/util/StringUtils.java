package com.fenvetix.cashier.util;

/**
 * 字符串工具
 */
public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 卡号去掉空白, null 为 ""
     */
    public static String formatCardNo(String cardNo) {
        return cardNo == null ? "" : cardNo.replaceAll("\\s", "");
    }
}
