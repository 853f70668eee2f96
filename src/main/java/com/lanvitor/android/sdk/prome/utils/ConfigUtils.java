/*
 * Path and file helpers for the upgrade download. Everything lives in a "prome" folder under the
 * app's external files directory, and that folder is created on every path lookup, so callers
 * never create it themselves. Also reads text files, measures free space and formats strings with
 * a fixed locale, for the store and check code.
 */
package com.lanvitor.android.sdk.prome.utils;

import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.lanvitor.android.sdk.prome.PromeSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class ConfigUtils {

    /**
     * The file name an upgrade is saved under: the url's last path segment.
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "upgrade.apk" : name;
    }

    /**
     * The app's external download folder's prome folder, created when missing.
     */
    public static String getDownloadPath() {
        File dir = new File(PromeSdk.getContext().getExternalFilesDir(null), "prome");
        // The mkdirs result is ignored: a folder that can't be made shows up later as
        // isDownloadPathWritable returning false.
        dir.mkdirs();
        return dir.getPath();
    }

    public static boolean isDownloadPathWritable() {
        // Calls getDownloadPath, so checking writability also tries to create the folder first.
        return new File(getDownloadPath()).canWrite();
    }

    public static String getUpgradeInfoPath() {
        // The single upgrade-info file in the download folder; each save overwrites the previous
        // one.
        return new File(getDownloadPath(), "upgrade_info.json").getPath();
    }

    public static String getLocalVersionCode() {
        return ApkInstaller.getAppVersion();
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps digits and separators the same whatever the device's language.
        return String.format(Locale.US, format, args);
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static long getAvailableSpace(String path) {
        // Measures the parent folder, so a file that doesn't exist yet can be passed:
        // ".../prome/app.apk" measures ".../prome".
        return new StatFs(new File(path).getParent()).getAvailableBytes();
    }

    /**
     * The file's text (UTF-8), or null when it can't be read.
     */
    public static String readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at end of file; n may be smaller than
            // the buffer on the last chunk.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes only once, at the end, so a multi-byte character split across two chunks
            // still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
