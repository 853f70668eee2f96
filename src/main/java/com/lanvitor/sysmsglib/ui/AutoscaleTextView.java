package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据可用宽度自动缩放字号的TextView
 */

public class AutoscaleTextView extends TextView {
    // text size bounds
    private int minTextSizePx = 10;
    /**
     * These bounds start out in sp and are converted to pixels in the constructor. For example, at
     * density 2, 10 and 18 become 20 px and 36 px.
     */
    private int maxTextSizePx = 18;

    // vars for autofit
    private Paint measurePaint;

    public AutoscaleTextView(Context context) {
        this(context, null);
    }

    public AutoscaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoscaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // convert to pixels
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // applyDimension returns a float, and the cast truncates it, so both bounds are whole
        // pixels.
        minTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSizePx, displayMetrics);
        maxTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSizePx, displayMetrics);

        // for measurement
        measurePaint = new Paint();
        measurePaint.set(getPaint());

        // If the size from XML or style is larger than the minimum, it replaces the maximum. The
        // search then never makes the text larger than that size, even when it is below 18sp.
        int textSize = (int) getTextSize();
        if (textSize > minTextSizePx) {
            maxTextSizePx = textSize;
        }
    }

    // picks the largest text size that fits the available width
    // and returns the resulting text width, limited to the container width
    private int fitTextToWidth(String text, int containerWidth) {
        // Before the first layout the width is 0. The method then returns 0 and leaves the text
        // size unchanged.
        if (containerWidth <= 0) {
            return 0;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int availableWidth = containerWidth - paddingLeft - paddingRight;

        float textSizeHigh = maxTextSizePx;
        float textSizeLow = minTextSizePx;
        float textSizeMiddle;

        measurePaint.set(getPaint());

        // stop once the search range is within this precision
        final float precision = 0.2f;

        // get longest line of text
        String[] lines = text.split("\n");
        // For multi-line text, only the widest non-empty line is fitted, measured at the current
        // paint size. Single-line text is used as is.
        if (lines.length != 1) {
            float maxWidth = 0;
            String longestLine = text;
            for (String line: lines) {
                if (line != null && line.length() > 0) {
                    float measureWidth = measurePaint.measureText(line);
                    if (measureWidth > maxWidth) {
                        maxWidth = measureWidth;
                        longestLine = line;
                    }
                }
            }
            text = longestLine;
        }

        // measure on longest line
        // binary search to get biggest text width < availableWidth
        while ((textSizeHigh - textSizeLow) > precision) {
            textSizeMiddle = (textSizeHigh + textSizeLow) / 2;

            measurePaint.setTextSize(textSizeMiddle);
            if (measurePaint.measureText(text) >= availableWidth) {
                // too wide: lower the upper bound
                textSizeHigh = textSizeMiddle;
            }
            else {
                // fits: raise the lower bound
                textSizeLow = textSizeMiddle;
            }
        }

        // use low text size since middle is < availableWidth
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLow);

        // width measured with the high text size, used only if it fits the container
        int finalWidth = containerWidth;
        // The returned width is measured at the upper size plus padding. If that exceeds the
        // container, the container width is returned instead.
        measurePaint.setTextSize(textSizeHigh);
        int measuredWidth = (int) (measurePaint.measureText(text) + paddingLeft + paddingRight);
        if (measuredWidth <= containerWidth) {
            finalWidth = measuredWidth;
        }

        return finalWidth;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        int containerWidth = getWidth();
        // getWidth() is 0 until the view has been laid out, so text set earlier is fitted only
        // once a size is known.
        fitTextToWidth(text.toString(), containerWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes matter here, because the fit depends on width alone.
        if (w != oldw) {
            String text = getText().toString();
            fitTextToWidth(text, w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // In EXACTLY mode the parent's width is kept as given. In other modes the view shrinks to
        // the fitted text. In AT_MOST mode it is also capped at the spec size.
        if (mode != MeasureSpec.EXACTLY) {
            result = fitTextToWidth(getText().toString(), result);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        return result;
    }
}
