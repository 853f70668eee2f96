/*
 * Draws one bitmap into dstRect, turned about that rectangle's centre and shrunk when the turned
 * shape would exceed the view or the screen limits from setScreenInfo. addBit sets the picture and
 * resets the angle, rotateImage sets the angle, and every setter triggers a redraw.
 */
package com.lanvitor.takephoto.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the picture turned by the current angle, scaled to stay inside the free area.
 */
public class RotateImageView extends View {
    private Bitmap bitmap;
    private final RectF dstRect = new RectF();
    private float rotateAngle;
    private int screenWidth;
    /**
     * Screen height minus topHeight; 0 until setScreenInfo runs, and then it is ignored as a
     * limit.
     */
    private int freeHeight;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture and where it is shown unturned. */
    public void addBit(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        dstRect.set(rect);
        rotateAngle = 0;
        invalidate();
    }

    /** The screen's size and the height above this view, which bound the turned picture. */
    public void setScreenInfo(int screenWidth, int screenHeight, int topHeight) {
        this.screenWidth = screenWidth;
        this.freeHeight = screenHeight - topHeight;
        invalidate();
    }

    public void rotateImage(int angle) {
        rotateAngle = angle;
        invalidate();
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    /** The bounds of the whole picture, in its own pixels, once turned by the angle. */
    public RectF getImageNewRect() {
        // Example: a 400x300 bitmap at 90 degrees gives 300x400; at 45 degrees about 494.97 on
        // each side.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        m.setRotate(rotateAngle);
        m.mapRect(rect);
        return new RectF(0, 0, rect.width(), rect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF turned = new RectF(dstRect);
        Matrix m = new Matrix();
        // turned holds the bounds of dstRect rotated about its own centre, used only to measure
        // the size.
        m.setRotate(rotateAngle, dstRect.centerX(), dstRect.centerY());
        m.mapRect(turned);
        // Each limit is the view size, narrowed by the screen value when one is set.
        float maxW = screenWidth > 0 ? Math.min(getWidth(), screenWidth) : getWidth();
        float maxH = freeHeight > 0 ? Math.min(getHeight(), freeHeight) : getHeight();
        // Capped at 1, so the picture only shrinks. Example: dstRect 1000x600 at 90 degrees
        // measures 600x1000; with 1080 wide and 800 free, scale = min(1, 1.8, 0.8) = 0.8.
        float scale = Math.min(1f, Math.min(maxW / turned.width(), maxH / turned.height()));
        canvas.save();
        // The bitmap is rotated first and then scaled, both about dstRect's centre, so that centre
        // stays fixed.
        canvas.scale(scale, scale, dstRect.centerX(), dstRect.centerY());
        canvas.rotate(rotateAngle, dstRect.centerX(), dstRect.centerY());
        canvas.drawBitmap(bitmap, null, dstRect, null);
        canvas.restore();
    }
}
