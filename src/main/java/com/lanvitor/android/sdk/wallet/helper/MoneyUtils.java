/*
 * Converts between money amounts in yuan, given as strings or doubles, and whole fen held in
 * longs, and formats fen back as yuan text.
 */
package com.lanvitor.android.sdk.wallet.helper;

import java.text.DecimalFormat;

/**
 * 金额的处理
 */
public final class MoneyUtils {

    /**
     * 将一个可能包含小数的 String 类型的金额值转换为转换后的长整型的金额值，单位是分。
     */
    public static long parseToFen(String amount) {
        long result = 0;//转换后的结果
        boolean needAdd = false; //进位标志
        if (amount != null && amount.length() != 0) {
            int multiple = 100;
            int pos = amount.indexOf('.');
            // The scale depends on the digits after the point: 12 or 12. gives 1200, 12.3 gives
            // 123 × 10 = 1230, and 12.34 gives 1234.
            if (pos < 0) {
                multiple = 100;//没有小数点时 金额扩大100倍是分
            } else {
                int remain = amount.length() - pos - 1;
                if (remain == 0) {//小数点后位数是0时 金额扩大100倍是分
                    multiple = 100;
                } else if (remain == 1) {//小数点后位数是1时 金额扩大10倍是分
                    multiple = 10;
                } else if (remain == 2) { //小数点后位数是2时 金额不扩大转换成分
                    multiple = 1;
                } else {
                    // With more than two decimals, two are kept and one fen is added if the third
                    // is 5 or more, e.g. 12.345 → 1234 + 1 = 1235.
                    needAdd = (amount.charAt(pos + 3) >= '5');
                    multiple = 1;
                    amount = amount.substring(0, pos + 3);
                }
                amount = amount.replace(".", "");
                if (amount.length() == 0) {//特例 空字符串转换前返回零
                    return 0;
                }
            } try {
                // Text that is not a number leaves the result at 0.
                result = Long.parseLong(amount) * multiple + (needAdd ? 1 : 0); //整数末尾是否需要加 1
            }catch (NumberFormatException e) {//转换发生异常
                e.printStackTrace();
            }
        }

        return result;
    }
    /**
     * 将double类型的元转换为分，分位四舍五入
     */
    public static long roundToFen(double fenDouble) {
        // For example, 12.3456 → 12345 tenths of a fen → 1234 + 1 = 1235.
        long fenLong = (long) (fenDouble * 1000);
        return fenLong / 10 + ((fenLong % 10 >= 5) ? 1 : 0);
    }

    /**
     * 将long类型的分转换为元
     */
    public static String toString(long fen) {
        // The sign comes from fen alone and both parts are made positive, e.g. -1205 → 12 and 5 →
        // -12.05, and -5 → -0.05.
        long yuanPart = Math.abs(fen / 100);
        long fenPart = Math.abs(fen % 100);
        return (fen < 0 ? "-" : "") + yuanPart + "." + (fenPart < 10 ? ("0" + fenPart) : fenPart);
    }

    /**
     * 将double类型的元格式化为保留两位小数的字符串
     */
    public static String toString(double fen) {
        return toString(roundToFen(fen));
    }


    public static String format(long moneyFen) {
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
        return decimalFormat.format(moneyFen / 100d);
    }


}
