/*
 * Exposes the library's transparent drawable id under a class of its own, apart from R.
 */
package com.lanvitor.sharelibrary;

/**
 * 分享库的资源 id, 指向 aapt 生成的 R
 */
public final class ShareResources {
    private ShareResources() {
    }

    public static final class Drawable {
        public static final int transparent = R.drawable.transparent;
    }
}
