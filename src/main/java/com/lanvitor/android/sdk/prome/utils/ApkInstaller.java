/*
 * Hands a downloaded APK to the system installer through a FileProvider content URI. It also
 * answers whether a network, or specifically Wi-Fi, is active, and reads and compares dotted
 * version names. Every lookup goes through PromeSdk.getContext(), so that context must be
 * available before any method here is called.
 */
package com.lanvitor.android.sdk.prome.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.lanvitor.android.sdk.prome.PromeSdk;

import java.io.File;

public class ApkInstaller {
    /**
     * Authority of the FileProvider (declared in the manifest) that hands the APK to the installer.
     */
    private static final String AUTHORITY_SUFFIX = ".prome.fileprovider";

    public static void install(Context context, File apk) {
        // The authority is the package name plus the suffix: package com.example.app looks for
        // com.example.app.prome.fileprovider. getUriForFile fails when no provider with that
        // authority is declared, or when the file lies outside the paths the provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a context that is not an Activity.
        // GRANT_READ_URI_PERMISSION lets the installer read the content URI, which it could not
        // open otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Connected but on mobile data gives false, which is what keeps auto-downloads to Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) PromeSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * The installed version name.
     */
    public static String getAppVersion() {
        Context context = PromeSdk.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found, so this is turned into an unchecked
            // error rather than returned as a value.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("2.10" is after "2.9"); a missing part counts as 0.
     *
     * @return below 0 when {@code a} is older than {@code b}, 0 when the same, above 0 when newer
     */
    public static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        // Runs to the longer array, padding the shorter with 0. So "1.0" against "1" gives 0, and
        // "2.10" against "2.9" stops at 10 > 9 and returns 1. split drops trailing empty parts, so
        // "1." reads as "1".
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? parse(as[i]) : 0;
            long y = i < bs.length ? parse(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        // Cuts everything from the first non-digit onward: "3-beta" becomes "3" and "rc1" becomes
        // "", which counts as 0. More than 19 digits can exceed a long, and Long.parseLong then
        // throws NumberFormatException.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
