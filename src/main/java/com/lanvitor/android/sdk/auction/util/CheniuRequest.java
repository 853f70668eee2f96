package com.lanvitor.android.sdk.auction.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * cheniu协议讲解
 * <ul>
 * <li>处理流程是用isClean区分真实地址，如果不修改参数isClean=true,url=真实url</li>
 * <li>如果url==absPath?+&String.getParams,则isClean=true</li>
 * <li>如果修改过任意一项参数，则isClean=false</li>
 * </ul>
 * 
 * 
 */
public class CheniuRequest implements Serializable {

    private static final long serialVersionUID = -3660212269755320549L;

    private static final String TAG = "CheniuRequest";

    /**
     * Fields start empty, so a rejected URL leaves an empty scheme and path and no parameters.
     */
    private String url = "";

    private String absPath = "";

    private Map<String, String[]> params = new HashMap<String, String[]>();

    private String scheme = "";

    private String path = "";

    private boolean isClean = true;

    public CheniuRequest(String url) {
        this(url, true);
    }

    public CheniuRequest(String url, boolean isClean) {
        String[] items;
        int len;
        if (TextUtils.isEmpty(url) || !url.contains("://")
                || url.indexOf("//") + 2 >= url.length()) {
            return;
        }

        // The argument only selects the parsing mode (which separator to use); the isClean field
        // itself stays true after construction.
        if (!isClean) {
            // 去掉最后的"/"
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            this.url = url;
            this.absPath = url;
            this.scheme = absPath.substring(0, absPath.indexOf("://"));
            // Until a query is found, the path is everything after the first "//". It is
            // overwritten below once a query has been split off.
            this.path = absPath.substring(absPath.indexOf("//") + 2);
            try {
                if (url.contains("%7C_%7C_%7C")) {
                    items = url.split("%7C_%7C_%7C");
                } else {
                    items = url.split("\\?");
                }
                if (items.length > 1) {
                    absPath = items[0];
                    // 去掉最后的"/"
                    if (absPath.endsWith("/")) {
                        absPath = absPath.substring(0, absPath.length() - 1);
                    }
                    this.path = absPath.substring(absPath.indexOf("//") + 2);
                    items = items[1].split("&");
                    for (String item : items) {
                        // An item without "=" makes indexOf return -1, so substring throws. The
                        // catch logs the error, and the remaining items are not parsed, while
                        // parameters already added are kept.
                        len = item.indexOf("=");
                        this.addParam(item.substring(0, len),
                                item.substring(len + 1));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "parse URL " + url + " error.", e);
            }
        } else {
            // 去掉最后的"/"
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            this.url = url;
            this.absPath = url;
            this.scheme = absPath.substring(0, absPath.indexOf("://"));
            this.path = absPath.substring(absPath.indexOf("//") + 2);

            try {
                // split on "?" cuts at every "?", so only the text between the first and second
                // "?" is parsed as parameters.
                items = url.split("\\?");
                if (items.length > 1) {
                    absPath = items[0];
                    // 去掉最后的"/"
                    if (absPath.endsWith("/")) {
                        absPath = absPath.substring(0, absPath.length() - 1);
                    }
                    this.path = absPath.substring(absPath.indexOf("//") + 2);
                    items = items[1].split("&");
                    for (String item : items) {
                        len = item.indexOf("=");
                        this.addParam(item.substring(0, len),
                                item.substring(len + 1));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "parse URL " + url + " error.", e);
            }
        }

    }

    /**
     * A repeated name appends to its array. Example: "a=1&a=2" stores ["1","2"], and getParam("a")
     * returns "1".
     */
    private void addParam(String key, String value) {
        String[] values = params.get(key);
        if (values == null) {
            values = new String[] { value };
        } else {
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = value;
        }
        params.put(key, values);
    }

    public void addExtParam(String key, String value) {
        addParam(key, value);
        isClean = false;
    }

    public String getParam(String key) {
        String[] values = params.get(key);
        if (values == null || values.length == 0) {
            return null;
        } else {
            try {
                // Decoding happens on read. The stored values stay encoded, so getUrl emits them
                // exactly as they were received.
                return URLDecoder.decode(values[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public String getPath() {
        return path;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * 此方法在修改过某个值之后要谨慎处理顺序
     * 
     * @param path
     *            新的path
     * @return 旧的path
     */
    public String replacePath(String path) {
        String oldPath = this.path;
        this.path = path;
        // absPath is rebuilt from the scheme and the new path. Existing parameters are kept and
        // are added back by getUrl only when params is non-empty.
        this.absPath = scheme + "://" + this.path;
        this.isClean = false;

        return oldPath;
    }

    public String getUrl() {
        if (!isClean && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(absPath);
            builder.append('?');
            for (String key : params.keySet()) {
                for (String value : params.get(key)) {
                    builder.append(key);
                    builder.append('=');
                    builder.append(value);
                    builder.append('&');
                }
            }
            String tempUrl = builder.toString();
            this.url = tempUrl.substring(0, tempUrl.length() - 1);
            return this.url;
        } else {
            return url;
        }
    }

}
