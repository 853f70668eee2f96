/*
 * Shows remote images in ImageView widgets through the shared Universal Image Loader, using one
 * fixed option set that keeps a transparent drawable while loading, for empty URIs and on failure,
 * and caches results in memory and on disk.
 */
package com.lanvitor.sharelibrary.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.sharelibrary.ShareResources;

/**
 * 统一管理imageview显示图片。
 */
public class ImageHelper {

    /**
     * Shared loader singleton; displayImage assumes ImageLoader has already been initialised, as
     * SysMsgManager.init does.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * RGB_565 stores two bytes per pixel against four for ARGB_8888, which halves bitmap memory
     * but gives up alpha.
     */
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(ShareResources.Drawable.transparent)
            .showImageForEmptyUri(ShareResources.Drawable.transparent)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageOnFail(ShareResources.Drawable.transparent)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Cancelling first drops any pending load still bound to this view, so a reused view ends up
     * with the latest url only.
     */
    public static void displayImage(ImageView mImageView, String url) {
        imageLoader.cancelDisplayTask(mImageView);
        imageLoader.displayImage(url, mImageView, displayOptions);
    }
}
