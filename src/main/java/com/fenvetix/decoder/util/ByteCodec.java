/*
 * Compares decoded bits against code words written as text.
 */
package com.fenvetix.decoder.util;

/** 比特串比较：比特缓冲存0/1，码表以字符 '0'/'1' 书写 */
public class ByteCodec {
	/** bits[off..off+len) 与码字 pattern 的前 len 位逐位相同时返回true；越界返回false */
	public static boolean matchAt(byte[] bits, int off, byte[] pattern, int len) {
		if (off < 0 || len > pattern.length || off + len > bits.length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			// Subtracting '0' turns the characters '0' and '1' into 0 and 1, so the pattern "10"
			// compares as 1, 0.
			if (bits[off + i] != pattern[i] - '0') {
				return false;
			}
		}
		return true;
	}
}
