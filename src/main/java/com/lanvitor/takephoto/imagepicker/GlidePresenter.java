/*
 * Loads images into ImageViews through Glide: local files through the ImagePresenter hook, and
 * files or URLs through the static loadPic helper.
 */
package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvitor.takephoto.imagepicker.imp.ImagePresenter;

import java.io.File;

public class GlidePresenter implements ImagePresenter {
    @Override
    public void onPresentImage(ImageView imageView, String pathOrUrl, int size, boolean compress) {
        if(compress){
            // Compressed loads show a half-resolution thumbnail first and cap the target at three
            // quarters of size using integer division, so a size of 200 gives 150.
            Glide.with(imageView.getContext()).load(new File(pathOrUrl)).centerCrop().dontAnimate().thumbnail(0.5f).override(size / 4 * 3, size / 4 * 3).into(imageView);
        }else{
            Glide.with(imageView.getContext()).load(new File(pathOrUrl)).centerCrop().dontAnimate().into(imageView);
        }
    }

    public static void loadPic(Context context, ImageView imageView, String path) {
        // Any path starting with "http", including https, is loaded as a URL. Everything else is
        // treated as a local file path.
        if (path.startsWith("http")) {
            Glide.with(context).load(path).fitCenter().crossFade().into(imageView);
        } else {
            Glide.with(context).load(new File(path)).fitCenter().crossFade().into(imageView);
        }
    }
}
