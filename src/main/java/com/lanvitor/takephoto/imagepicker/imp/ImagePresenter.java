/*
 * A single-method interface; the implementation decides how and from where the image is loaded.
 */
package com.lanvitor.takephoto.imagepicker.imp;

import android.widget.ImageView;

/**
 * Loads a picture into a grid cell; compress loads it at the given cell size.
 */
public interface ImagePresenter {
    void onPresentImage(ImageView imageView, String pathOrUrl, int size, boolean compress);
}
