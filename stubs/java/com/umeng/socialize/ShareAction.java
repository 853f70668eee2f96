// Stand-in for UMeng Social SDK 6.0.x (com.umeng.socialize), a share service that no registry serves: hands the
// content to the WeChat app with a send intent and reports the result to the listener it was given (an error when
// WeChat is not installed).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private final Intent intent =
            new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.WECHAT_PACKAGE).setType("text/plain");
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        intent.putExtra("platform", platform.name());
        return this;
    }

    public ShareAction withText(String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        intent.putExtra("targetUrl", url);
        return this;
    }

    public ShareAction withTitle(String title) {
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        intent.putExtra("image", String.valueOf(image));
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException("WeChat is not installed"));
            }
            return;
        }
        activity.startActivity(intent);
        // onResult fires as soon as the send intent is started, without waiting for WeChat; the
        // SDK reports the result only after WeChat returns.
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
