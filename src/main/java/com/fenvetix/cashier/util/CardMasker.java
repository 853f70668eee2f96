/*
 * Masks a card number for display: whitespace is removed first, then the middle digits are
 * replaced with stars.
 */
package com.fenvetix.cashier.util;

/**
 * 卡号脱敏: 留前六后四, 中间为 *
 */
public class CardMasker {
    public static String maskCardNo(String cardNo) {
        String digits = StringUtils.formatCardNo(cardNo);
        // Ten or fewer characters leave no middle to hide, so the number is returned whole.
        if (digits.length() <= 10) {
            return digits;
        }
        StringBuilder masked = new StringBuilder(digits.substring(0, 6));
        // One star for each digit beyond ten keeps the length, so 16 digits give 6 digits, 6 stars
        // and 4 digits.
        for (int i = 10; i < digits.length(); i++) {
            masked.append('*');
        }
        return masked.append(digits.substring(digits.length() - 4)).toString();
    }
}
