// Stand-in for UMeng Social SDK 6.0.x (com.umeng.socialize), a share service that no registry serves: tells whether
// the WeChat app is installed, from the package manager.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        // A new object each call; the SDK's get returns one shared instance.
        return new UMShareAPI();
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
