/*
 * Byte helpers for frame fields: UTF-8 text decoding and exact comparison of a byte range against
 * a pattern.
 */
package com.fenvetix.protocol.util;

import java.nio.charset.Charset;

/** 帧字段的字节工具 */
public class ByteCodec {
    /**
     * A fixed UTF-8 charset makes decoding the same on every device, whatever its default charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 文本字段（商户号、持卡人、终端号、批次号等）转字符串 */
    public static String bytesToString(byte[] bytes) {
        // Invalid UTF-8 sequences become the replacement character instead of throwing.
        return new String(bytes, UTF_8);
    }

    /** src[off..off+len) 与 pattern 的前 len 个字节相同时返回true；越界返回false */
    public static boolean regionMatches(byte[] src, int off, byte[] pattern, int len) {
        if (off < 0 || len > pattern.length || off + len > src.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (src[off + i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }
}
