/*
 * Holds one sticker's bitmap and a matrix mapping its pixels to view coordinates; contains tests a
 * touch against the mapped bounds.
 */
package com.lanvitor.takephoto.stick.stickinf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One sticker: its picture and where it is drawn (view coordinates).
 */
public class StickerItem {
    public final Bitmap bitmap;
    public final Matrix matrix = new Matrix();

    public StickerItem(Bitmap bitmap, float centerX, float centerY) {
        this.bitmap = bitmap;
        // Example: a 200x100 bitmap centred at (540, 960) starts with translation (440, 910).
        matrix.setTranslate(centerX - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f);
    }

    public boolean contains(float x, float y) {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The test uses the bounds of the mapped rectangle.
        matrix.mapRect(rect);
        return rect.contains(x, y);
    }
}
