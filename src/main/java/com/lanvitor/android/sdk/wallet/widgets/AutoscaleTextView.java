/*
 * Shrinks the text size so that the longest line fits the available width, searching between a
 * minimum and maximum size in pixels. The constructor fixes those bounds. Text changes, width
 * changes and measurement each call measureFittedWidth, which applies the fitted size and returns
 * the width the text needs. onMeasure uses that width unless the width spec is exact.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;

/**
 * 文字自适应，当控件空间不足时缩小文字大小。
 *
 */
public class AutoscaleTextView extends TextView {

    private int minTextSize = 10;
    private int maxTextSize = 18;

    private Paint textPaint;

    public AutoscaleTextView(Context context) {
        this(context, null);
    }

    public AutoscaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoscaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics display = getResources().getDisplayMetrics();
        // The 10sp and 18sp defaults are converted to pixels to match getTextSize; at a scaled
        // density of 3 they become 30 and 54.
        minTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, display);
        maxTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize, display);

        TypedArray array = context.obtainStyledAttributes(attrs, WalletResources.Styleable.AutoscaleTextView);
        minTextSize = array.getDimensionPixelSize(WalletResources.Styleable.AutoscaleTextView_minTextSize, minTextSize);
        maxTextSize = array.getDimensionPixelSize(WalletResources.Styleable.AutoscaleTextView_minTextSize, maxTextSize);

        textPaint = new Paint();
        textPaint.set(getPaint());
        // A current text size above the minimum replaces the upper bound, so the search never
        // picks a larger size.
        int textSize = (int) getTextSize();
        if (textSize > minTextSize) {
            maxTextSize = textSize;
        }

        array.recycle();
    }

    /**
     * Resize the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private int measureFittedWidth(String text, int viewWidth) {
        // A zero width, as before the first layout, returns 0 and leaves the text size unchanged.
        if (viewWidth <= 0) {
            return 0;
        }

        final int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        float hi = maxTextSize;
        float lo = minTextSize;

        textPaint.set(getPaint());

        String longestLine = text;
        // For multiline text, find the longest line to base text size on.
        String[] lines = text.split("\n");
        // Lines are compared at the paint's current size, empty lines are skipped, and only the
        // widest line is fitted.
        if (lines.length != 1) {
            float maxWidth = 0f;
            for (String line : lines) {
                if (line != null && line.length() > 0) {
                    float w = textPaint.measureText(line);
                    if (w > maxWidth) {
                        maxWidth = w;
                        longestLine = line;
                    }
                }
            }
        }

        // Use binary search to find the desired text size that fits within textBox.width.
        // Stop once lo and hi are within 0.2 of each other.
        while ((hi - lo) > 0.2f) {
            // With lo 30 and hi 54 the first probe is 42; seven halvings shrink the 24 px gap to
            // about 0.19, which ends the loop.
            float size = (hi + lo) / 2;
            textPaint.setTextSize(size);
            // A size whose width reaches the target counts as too big, so lo is always a size
            // measured narrower than the target, or else the minimum.
            if (textPaint.measureText(longestLine) >= targetWidth) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }

        // lo is applied as the largest size found to fit. Measuring at hi gives a width slightly
        // over the fitted text, capped at viewWidth.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
        textPaint.setTextSize(hi);
        int width = (int) (textPaint.measureText(longestLine) + getPaddingLeft() + getPaddingRight());
        if (width > viewWidth) {
            width = viewWidth;
        }

        return width;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 until the view is laid out, so text changes before layout do nothing here.
        measureFittedWidth(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            measureFittedWidth(getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = resolveMeasuredWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int resolveMeasuredWidth(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        // EXACTLY keeps the given size and AT_MOST takes the fitted width up to the limit.
        // Otherwise the fitted width is used as is, which is 0 when the spec size is 0.
        if (mode != MeasureSpec.EXACTLY) {
            int maxWidth = measureFittedWidth(getText().toString(), size);
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(maxWidth, size);
            } else {
                size = maxWidth;
            }
        }
        return size;
    }
}
