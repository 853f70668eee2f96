/*
 * Checks a downloaded file against an expected MD5 by hashing it in 8 KB chunks and comparing
 * lowercase hex with the expected digest, ignoring case; every failure reads as a mismatch.
 */
package com.lanvitor.android.sdk.prome.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Whether the file's MD5 is the given hex digest (any case).
     */
    public static boolean checkMd5(String md5, File file) {
        if (md5 == null) {
            // A null digest is a mismatch, and the file is never opened.
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff stops negative bytes from sign-extending, so (byte) -1 prints as "ff"
                // and never as a longer string; %02x pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file returns false, the same answer as a wrong digest.
            return false;
        }
    }
}
