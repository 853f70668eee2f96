/*
 * Adds spacing pixels above every RecyclerView item except adapter position 0, so rows are
 * separated with no gap before the first one.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 两条记录之间的间隙
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels, applied as the top offset of each item.
     */
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != 0) {
            //第一条记录上面无间隙，其他各条记录上面均有间隙
            outRect.top = spacing;
        }
    }
}
