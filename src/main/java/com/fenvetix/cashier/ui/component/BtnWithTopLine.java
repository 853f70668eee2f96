/*
 * A view built from XML: a vertical layout with a one-pixel light grey line over centred text. The
 * layout itself is made clickable, so a click listener set on this view receives taps on both the
 * line and the text.
 */
package com.fenvetix.cashier.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上方有一条分隔线的按钮; 点击落在整个视图上
 */
public class BtnWithTopLine extends LinearLayout {
    private final TextView text;

    public BtnWithTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
        // screen density.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // The vertical padding of 24 is also in raw pixels.
        text.setPadding(0, 24, 0, 24);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBtnText(String value) {
        text.setText(value);
    }

    public void setBtnTextSize(int size) {
        // The size is read as sp, so it scales with the user's font setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
