/*
 * Keeps stickers by id in insertion order, drawing them in that order and hit-testing in reverse.
 * ACTION_DOWN picks the sticker under the finger, later move events translate that sticker's
 * matrix by the change since the previous event, and the return value claims the gesture only when
 * a sticker was hit.
 */
package com.lanvitor.takephoto.stick.stickinf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stickers over the picture. A new one is put in the middle; a finger on a sticker moves it,
 * other touches go to the picture below.
 */
public class StickerView extends View {
    /**
     * Insertion order is both draw order (later on top) and, reversed, hit-test order.
     */
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    /**
     * Ids keep rising; clear does not reset them.
     */
    private int nextId;
    private StickerItem moving;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBitImage(Bitmap bitmap) {
        // Centred on the current size, which is (0, 0) before the first layout.
        bank.put(nextId++, new StickerItem(bitmap, getWidth() / 2f, getHeight() / 2f));
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void clear() {
        bank.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stickers added before the first layout were centred on (0, 0).
        if (oldw == 0 && oldh == 0) {
            for (StickerItem item : bank.values()) {
                item.matrix.postTranslate(w / 2f, h / 2f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // A new gesture always drops the previous sticker first, so a DOWN on empty space leaves
        // nothing to move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moving = null;
            List<StickerItem> items = new ArrayList<>(bank.values());
            // The top-most (last added) sticker under the finger is taken.
            for (int i = items.size() - 1; i >= 0 && moving == null; i--) {
                if (items.get(i).contains(x, y)) {
                    moving = items.get(i);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && moving != null) {
            // Moves by the change since the previous event.
            moving.matrix.postTranslate(x - lastX, y - lastY);
            invalidate();
        }
        // Stored on every event, so the first move after DOWN starts from the touch point.
        lastX = x;
        lastY = y;
        // Returning false on DOWN gives up the rest of the gesture, so it can reach the view
        // below.
        return moving != null;
    }
}
