/*
 * Hashes either a string, through AuctionPayUtil, or a whole file's bytes with MD5; the file is
 * read in 8 KB blocks, so its size does not bound memory.
 */
package com.lanvitor.android.sdk.auction.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    public static String md5(String string) {
        return AuctionPayUtil.md5(string);
    }

    /**
     * 文件内容的 MD5 (小写十六进制), 读不到时为 null
     */
    public static String md5sum(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff turns each signed byte into 0 to 255, so a byte of -1 prints as
            // ff; the sixteen digest bytes give 32 hex characters.
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e(e.getMessage());
            return null;
        }
    }
}
