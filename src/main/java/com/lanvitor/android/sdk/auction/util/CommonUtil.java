/*
 * Static helpers for UI and environment tasks. They read the app key from manifest meta-data once
 * and cache it, reject repeated clicks, check connectivity and running services, and limit decimal
 * input in an EditText. They also link a clear button to an EditText, read cached HTML version
 * numbers from files, and map the build type to an environment code. Click rejection keeps its
 * state in static fields shared by every view it checks, so a click on one view affects the next
 * check on any other view.
 */
package com.lanvitor.android.sdk.auction.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.sdkbase.BuildType;

import java.io.File;
import java.io.IOException;

public class CommonUtil {

    /**
     * Together with lastClickTime, this records only the last click that was accepted; rejected
     * clicks do not update either field.
     */
    private static int lastClickViewId;
    /** 缓存Key, 保存禁止点击的截止时间 */
    private static final int KEY_PREVENT_TS = -20000;

    private static String CHENIU_APPKEY;

    /**
     * The key is cached after the first non-empty read. If the meta-data lacks it, the method
     * returns null and reads the manifest again on the next call.
     */
    public static String getCheNiuAppKey(Context context) {
        if (TextUtils.isEmpty(CHENIU_APPKEY)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                CHENIU_APPKEY = applicationInfo.metaData.getString("CHENIU_APPKEY");
                LogUtil.d("CHENIU_APPKEY=" + CHENIU_APPKEY);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(e.toString());
            }
        }
        return CHENIU_APPKEY;
    }

    private static long lastClickTime;

    // 避免按钮在一瞬间被快速点击多次
    public static boolean isFastDoubleClick(final View view) {
        // Checks run in order: an explicit block time first, then a 500 ms window for the same
        // view, then a 300 ms window for any view. Example: A is accepted at t=0. A at t=400 is
        // rejected, and B at t=350 is accepted.
        long time = System.currentTimeMillis();
        // 优先检测是否设置了disable的时间，如果此时时间在预期前，则此按钮仍然不能被点击
        if (view.getTag(KEY_PREVENT_TS) != null && view.getTag(KEY_PREVENT_TS) instanceof Long
                && (Long) view.getTag(KEY_PREVENT_TS) > time) {
            LogUtil.d("Click prevented before " + view.getTag(KEY_PREVENT_TS));
            return true;
        }
        long timeD = time - lastClickTime;
        if (lastClickViewId == view.getId() && timeD < 500) {
            LogUtil.d("isFastDoubleClick:same view");
            return true;
        }
        if (timeD < 300) {
            LogUtil.d("isFastDoubleClick:not same view");
            return true;
        }

        // Only accepted clicks move the reference time. Example: after A is accepted at t=0, taps
        // on A at 200 and 400 are rejected, and a tap at 600 is accepted.
        lastClickViewId = view.getId();
        lastClickTime = time;
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else {
            return networkInfo.isConnected();
        }

    }

    /**
     * 检测服务是否运行
     */
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        String myPackageName = context.getPackageName();
        for (ActivityManager.RunningServiceInfo service : manager
            .getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getPackageName().equals(myPackageName)
                    && service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The watcher cuts extra decimal places, turns a lone "." into "0.", and stops a leading zero
     * from being followed by a digit. Example with pointNumber=2: "12.345" becomes "12.34" with a
     * toast, and "05" becomes "0". Each setText fires the watcher again with the corrected text,
     * which then passes every check.
     */
    public static void setPricePoint(final EditText editText, final Context context, final int pointNumber){
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // The number of decimal places is length−1−index of ".". For "12.345" that is
                    // 6−1−2=3, which is more than 2, so the text is cut after the second decimal.
                    if (s.length() - 1 - s.toString().indexOf(".") > pointNumber) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + pointNumber + 1);
                        editText.setText(s);
                        editText.setSelection(s.length());
                        Toast.makeText(context, "最多只能输入"+pointNumber+"位小数", Toast.LENGTH_SHORT).show();
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(s.length());
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // "0." is allowed to continue, but "01" is cut back to "0".
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 将EditText跟清除文字按钮连结在一起，当在EditText中输入文字的时候，清除按钮就会显示出来，反之ClearButton消失
     * 当进入ClearButton中点击以后，清除相应的EditText内容
     *
     * @param editText
     * @param clearButton
     */
    public static void connectEditTextAndClearButton(final EditText editText, final View clearButton) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the button's layout space, so the field does
                // not shift when the button appears.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });

        // The watcher reacts only to later changes, so the initial visibility is set here from the
        // text already present.
        if (editText.getText().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public static int getHtmlVersion(Context context) throws IOException {
        return readVersion(context, "", "version");
    }

    /**
     * Reads the file named by UrlConfig.hostVersion inside the auction_detail subdirectory.
     * getHtmlVersion instead reads "version" at the top of the HTML directory.
     */
    public static int getAuctionDetailHtmlVersion(Context context) throws IOException {
        return readVersion(context, "/auction_detail", UrlConfig.hostVersion);
    }

    private static int readVersion(Context context, String subDir,
                                   String fileName) throws IOException {
        File htmlDir = FileUtil.getHtmlDir(context);
        // The File's path string is joined with subDir, so an empty subDir points at the HTML
        // directory itself.
        File versionFile = new File(htmlDir + subDir, fileName);
        LogUtil.d(versionFile.getAbsolutePath());
        int cacheVersion;
        if (versionFile.exists()) {
            // The file must hold a plain integer. Other content makes parseInt throw an unchecked
            // NumberFormatException, not IOException. A missing file gives -1.
            cacheVersion = Integer.parseInt(FileUtil.readTextFile(versionFile));
        } else {
            cacheVersion = -1;
            LogUtil.d("Version file not exist. path=" + versionFile.getAbsolutePath());
        }
        LogUtil.d("Version=" + cacheVersion);
        return cacheVersion;
    }

    /**
     * 0 prod
     * 1 dev
     * 2 pre
     * @return
     */
    public static int getEnv() {
        // DEV maps to 1 and PRE to 2. Every other build type, including null, maps to 0.
        int out;
        if (AuctionManager.buildType == BuildType.DEV) {
            out = 1;
        } else if (AuctionManager.buildType == BuildType.PRE) {
            out = 2;
        } else {
            out = 0;
        }
        return out;
    }
}
