/*
 * Places the drawable through a matrix made of two parts. updateBaseMatrix recomputes the base
 * part whenever the picture, the display type or the layout changes. Subclasses edit suppMatrix
 * and then call applyMatrix, which combines the base matrix, then suppMatrix, into the image
 * matrix.
 */
package com.lanvitor.takephoto.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn through a matrix: a base matrix that places the picture by its display type,
 * and a user matrix for zoom and pan on top of it.
 */
public class ImageViewTouchBase extends ImageView {
    public enum DisplayType {
        /** At its own size, centred. */
        NONE,
        /** Scaled to fit the view, centred. */
        FIT_TO_SCREEN
    }

    private final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    /**
     * Reused buffer: getImageViewMatrix returns this same object each time, so a caller's copy
     * changes on the next call.
     */
    private final Matrix displayMatrix = new Matrix();
    private DisplayType displayType = DisplayType.NONE;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        updateBaseMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new picture drops any earlier zoom and pan.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // With no picture or no size yet, the base matrix stays at identity and nothing is
        // applied; onLayout runs this again once there is a size.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        // Example: a 2000x1000 picture in a 1000x1000 view with FIT_TO_SCREEN gets scale min(0.5,
        // 1) = 0.5 and offset (0, 250); with NONE it gets scale 1 and offset (-500, 0).
        float scale = displayType == DisplayType.FIT_TO_SCREEN ? Math.min(getWidth() / w, getHeight() / h) : 1f;
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        applyMatrix();
    }

    protected void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    /** Maps picture pixels to view coordinates. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after the base matrix, so zoom and pan work in view
        // coordinates.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** Where the picture is drawn in the view, or null before there is a picture and a layout. */
    public RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect gives the axis-aligned bounds of the mapped picture.
        getImageViewMatrix().mapRect(rect);
        return rect;
    }
}
