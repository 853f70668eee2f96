/*
 * An ImageView that, when given a positive width-to-height ratio, forces its height to the
 * measured width divided by that ratio; otherwise it measures like a plain ImageView.
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvitor.sysmsglib.AppResources;

/**
 * 按照固定比例调整高度的ImageView
 */

public class FixedRatioImageView extends ImageView {
    /**
     * -1, or any value of zero or less, turns the ratio off.
     */
    private float aspectRatio = -1;

    public FixedRatioImageView(Context context) {
        this(context, null);
    }

    public FixedRatioImageView(Context context, float aspectRatio) {
        // The chained constructor reads attributes with null attrs, which leaves -1, and the given
        // ratio then replaces it.
        this(context);
        this.aspectRatio = aspectRatio;
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FixedRatioImageView);
        aspectRatio = a.getFloat(AppResources.Styleable.FixedRatioImageView_fixedRatio, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width spec's size is used whatever its mode: width 600 with ratio 1.5 gives
            // height 400, passed on as an EXACTLY spec.
            int height =  (int)(width / aspectRatio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
