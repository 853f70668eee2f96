/*
 * Builds one equal-width TextView tab per page of the ViewPager's adapter. All tabs are repainted
 * when the selected page changes or the typeface is set. The tabs are built only in setViewPager,
 * so the pager must already have its adapter. A later change in page count shows only after
 * setViewPager runs again. The typeface and style are kept in fields, so tabs built later still
 * get them.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条: 每页一个标签 (页标题), 点标签翻页, 当前页的标签高亮
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#FF4040");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private ViewPager pager;
    private Typeface typeface;
    private int typefaceStyle;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        // Clears the tabs of any earlier pager before rebuilding.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field rather than a captured parameter, so a click switches
                    // whichever pager was set last.
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip's width equally among the tabs, for
            // example three tabs at a third each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTypeface(typeface, typefaceStyle);
            // Before a pager is set, every tab gets the normal color. Index i matches page i
            // because the tabs were added in page order.
            tab.setTextColor(pager != null && pager.getCurrentItem() == i ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
