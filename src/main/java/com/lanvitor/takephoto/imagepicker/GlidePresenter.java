package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.lanvitor.takephoto.imagepicker.imp.ImagePresenter;

import java.io.File;

public class GlidePresenter implements ImagePresenter {
    @Override
    public void onPresentImage(ImageView imageView, String pathOrUrl, int size, boolean compress) {
        if(compress){
            // The requested size is scaled to three quarters before loading; with size 200 the
            // image is loaded at 150 by 150, and integer division drops remainders first.
            g_2.T(imageView.getContext()).h(new File(pathOrUrl)).dQ().dT().d(0.5f).e(size / 4 * 3, size / 4 * 3).a(imageView);
        }else{
            g_2.T(imageView.getContext()).h(new File(pathOrUrl)).dQ().dT().a(imageView);
        }
    }

    public static void loadPic(Context context, ImageView imageView, String path) {
        // Paths starting with "http" are loaded as URLs, all others as local files.
        if (path.startsWith("http")) {
            g_2.T(context).au(path).dR().dS().a(imageView);
        } else {
            g_2.T(context).h(new File(path)).dR().dS().a(imageView);
        }
    }
}
