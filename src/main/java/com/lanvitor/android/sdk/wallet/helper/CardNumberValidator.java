/*
 * Checks a card number with the Luhn checksum after removing spaces; any other non-digit character
 * makes it invalid.
 */
package com.lanvitor.android.sdk.wallet.helper;

/**
 * 银行卡号验证器
 */
public class CardNumberValidator {

    /**
     * 校验银行卡卡号（Luhn算法）
     */
    public static boolean isValidCardNumber(String cardNo) {
        int[] cardNoArr = new int[cardNo.length()];
        cardNo = cardNo.replace(" ", "").trim();
        int luhnLength = cardNo.length();
        for (int i = 0; i < luhnLength; i++) {
            if (!Character.isDigit(cardNo.charAt(i))) {
                return false;
            }
            cardNoArr[i] = Integer.parseInt(cardNo.substring(i, i + 1));
        }
        // Doubles every second digit counting from the right, starting at the second to last; a
        // doubled value over 9 becomes its digit sum, e.g. 8 → 16 → 7.
        for (int i = luhnLength - 2; i >= 0; i -= 2) {
            cardNoArr[i] = cardNoArr[i] * 2;
            cardNoArr[i] = cardNoArr[i] > 9 ? (cardNoArr[i] / 10 + cardNoArr[i] % 10) : cardNoArr[i];
        }
        int sum = 0;
        for (int i = 0; i < luhnLength; i++) {
            sum += cardNoArr[i];
        }
        return sum % 10 == 0;
    }
}
