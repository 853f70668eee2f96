// Stand-in for UMeng Social SDK 6.0.x (com.umeng.socialize), a share service that no registry serves: an image to
// share, by address or by drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String image;

    public UMImage(Context context, String url) {
        image = url;
    }

    public UMImage(Context context, int drawableRes) {
        image = "android.resource://" + context.getPackageName() + "/" + drawableRes;
    }

    @Override
    public String toString() {
        return image;
    }
}
