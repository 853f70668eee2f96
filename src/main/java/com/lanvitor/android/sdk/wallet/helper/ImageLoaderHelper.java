/*
 * Shows a remote image in an ImageView through Universal Image Loader, setting up the shared
 * loader on first use. A placeholder resource, if given, is shown at once, while loading, for an
 * empty URI and on failure; without one, a transparent color is used for those cases.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanvitor.android.sdk.wallet.WalletResources;

public final class ImageLoaderHelper {

    public static void display(ImageView view, String url) {
        displayWithPlaceholder(view, url, 0);
    }

    public static void displayWithPlaceholder(ImageView view, String url,
                                              @DrawableRes int placeholderRes) {
        ImageLoader loader = ImageLoader.getInstance();
        // Initializes the global loader once, from the view's application context, and later calls
        // reuse that configuration; LIFO processing loads the most recently requested images
        // first.
        if (!ImageLoader.getInstance().isInited()) {
            // 初始化配置
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    view.getContext().getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            ImageLoader.getInstance().init(config);
        }

        // A placeholder of 0 means none, so the view is not changed here.
        if (placeholderRes > 0) {
            view.setImageResource(placeholderRes);
        }

        try {
            // RGB_565 uses two bytes per pixel with no alpha, and IN_SAMPLE_POWER_OF_2 scales
            // images down by powers of two when decoding; results are cached both in memory and on
            // disk.
            loader.displayImage(url, view, new DisplayImageOptions.Builder()
                    // 设置图片的解码类型
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    // 设置图片在下载期间显示的图片
                    .showImageOnLoading(placeholderRes > 0 ? placeholderRes : WalletResources.color.transparent)
                    // 设置图片缩放类型
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    // 设置图片 URI 为空的时候显示的图片
                    .showImageForEmptyUri(placeholderRes > 0 ? placeholderRes : WalletResources.color.transparent)
                    // 设置图片加载或解码过程中发生错误显示的图片
                    .showImageOnFail(placeholderRes > 0 ? placeholderRes : WalletResources.color.transparent).cacheInMemory(true)
                    .cacheOnDisk(true).build());
        } catch (Exception e) {
            // If displayImage throws, the view falls back to the placeholder resource.
            view.setImageResource(placeholderRes);
        }
    }

}
