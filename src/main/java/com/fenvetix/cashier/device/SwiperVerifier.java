/*
 * Accepts a KSN only if it is exactly 20 hex digits, in either case; for example, a 19-character
 * string or null fails.
 */
package com.fenvetix.cashier.device;

/**
 * 本地校验刷卡器 KSN: DUKPT 的密钥序号为 10 字节 (20 位十六进制)
 */
public class SwiperVerifier {
    private static final SwiperVerifier INSTANCE = new SwiperVerifier();

    public static SwiperVerifier getInstance() {
        return INSTANCE;
    }

    /**
     * 不合格时把原因写进 error
     */
    public boolean verify(String ksn, StringBuilder error) {
        if (ksn != null && ksn.matches("[0-9A-Fa-f]{20}")) {
            return true;
        }
        // error must be non-null on this path; the value that was checked is appended after the
        // reason.
        error.append("刷卡器KSN无效: ").append(ksn);
        return false;
    }
}
