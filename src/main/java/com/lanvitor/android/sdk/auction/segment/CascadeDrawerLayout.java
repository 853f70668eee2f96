/*
 * A DrawerLayout whose scrim is made transparent at construction, so an opened drawer leaves the
 * content beneath it undimmed. The one-argument constructor delegates to the two-argument one, so
 * it gets the same scrim.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 二级抽屉: 省份列表上盖出的城市抽屉, 不压暗下面的列表
 */
public class CascadeDrawerLayout extends DrawerLayout {

    public CascadeDrawerLayout(Context context) {
        this(context, null);
    }

    public CascadeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrimColor(Color.TRANSPARENT);
    }
}
