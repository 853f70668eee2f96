/*
 * Turns touch input into changes of the inherited suppMatrix: pinches go to a ScaleGestureDetector
 * and one-finger drags to a GestureDetector, and each change reaches the screen through
 * applyMatrix.
 */
package com.lanvitor.takephoto.stick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The picture under an editor: two fingers zoom it, one finger moves it.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event, so events compound (1.1
                // then 1.1 gives 1.21); scaling about the focus keeps the point between the
                // fingers in place.
                suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous point minus the current one, so they are negated
                // to make the picture follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags are skipped during a pinch so the same events do not both pan and zoom.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Touches are claimed only while a picture is set.
        return getDrawable() != null;
    }
}
