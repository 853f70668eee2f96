/*
 * Builds one of two PIN-block fields from a string, picked by the type given at creation. Type 2
 * builds the card-number field, and any other type builds the PIN field.
 */
package com.fenvetix.cashier.pin;

/**
 * ANSI X9.8 密码块的两个字段: 类型 1 密码字段 ("0" + 位数 + 密码, F 补足 16 位), 类型 2 卡号字段 ("0000" + 去掉最后一位
 * 校验位后的右 12 位)
 */
public class PinFormatter {
    private final int type;

    private PinFormatter(int type) {
        this.type = type;
    }

    public static PinFormatter getInstance(int type) {
        return new PinFormatter(type);
    }

    public static PinFormatter create(int type) {
        return getInstance(type);
    }

    public String formatPin(String value) {
        return format(value);
    }

    public String format(String value) {
        if (type == 2) {
            // For "1234567890123", the last digit is dropped and the right twelve digits of the
            // zero-padded rest follow "0000", giving "0000123456789012". A short value such as
            // "12345" gives "0000000000001234".
            String digits = "000000000000" + value.substring(0, value.length() - 1);
            return "0000" + digits.substring(digits.length() - 12);
        }
        // The PIN field is a two-digit length, then the PIN, padded with F. For example, "123456"
        // gives "06123456FFFFFFFF".
        StringBuilder field = new StringBuilder(String.format("%02d", value.length())).append(value);
        while (field.length() < 16) {
            field.append('F');
        }
        return field.toString();
    }
}
