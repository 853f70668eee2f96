/*
 * Persists wallet objects as JSON strings in SharedPreferences, in a separate file for each
 * logged-in user. currentUserPrefs looks up the user id on every access and reopens the file when
 * it differs from the last one, so the getters and setters follow account switches. getObject and
 * putObject do the Gson conversion, and the public methods bind them to fixed keys. A global_data
 * file is also opened at construction.
 */
package com.lanvitor.android.sdk.wallet.store;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;

import java.net.URLEncoder;

public final class WalletPrefs {

    /**
     * Created once when the class loads; the per-user file below is picked again from whoever is
     * logged in at each access.
     */
    private static final WalletPrefs INSTANCE = new WalletPrefs();

    /**
     * Static key of the user whose file userPrefs currently holds; compared on every access.
     */
    private static String lastUserKey = null;

    public static WalletPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences userPrefs;

    private final SharedPreferences globalPrefs;


    private WalletPrefs() {
        Application application = Sdk.getConfig().getApplication();

        globalPrefs = application.getSharedPreferences("global_data", Context.MODE_PRIVATE);
    }

    private static String currentUserKey() {
        String userKey = null;
        try {
            // URL-encoding turns characters of the id into escapes fit for a file name, for
            // example "a b" becomes "a+b" and the file user_a+b; any exception, such as a missing
            // account, leaves the key null.
            userKey = URLEncoder.encode(Sdk.getProvider().getAccountInfo().getUserId(), "utf-8");
        } catch (Exception ignored) {
        }
        return userKey;
    }

    private synchronized SharedPreferences currentUserPrefs() {
        String userKey = currentUserKey();
        if (userPrefs == null || !TextUtils.equals(userKey, lastUserKey)) {
            lastUserKey = userKey;
            // A null or empty key falls back to the shared user_data file.
            userPrefs = Sdk.getConfig().getApplication().getSharedPreferences(TextUtils.isEmpty(userKey) ? "user_data" : "user_"+userKey, Context.MODE_PRIVATE);
        }
        return userPrefs;
    }

    private synchronized <T> T getObject(String key, Class<T> type) {
        String json = currentUserPrefs().getString(key, "");
        T object = null;

        // A missing key, an empty string or unparseable JSON all return null.
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new Gson().fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return object;
    }

    private synchronized void putObject(String key, Object object) {
        // null is stored as an empty string, which getObject reads back as null; apply() updates
        // memory at once and writes to disk in the background.
        String json = object == null ? "" : new Gson().toJson(object);
        currentUserPrefs().edit().putString(key, json).apply();
    }

    @Nullable
    public synchronized MyWalletInfo getMyWalletInfo() {
        return getObject("key_my_wallet_info", MyWalletInfo.class);
    }

    public synchronized void setMyWalletInfo(MyWalletInfo info) {
        putObject("key_my_wallet_info", info);
    }

    @Nullable
    public synchronized PayMethodInfo getLastPayMethod() {
        return getObject("key_last_pay_method", PayMethodInfo.class);
    }

    public synchronized void setLastPayMethod(PayMethodInfo info) {
        putObject("key_last_pay_method", info);
    }

}
