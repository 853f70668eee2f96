/*
 * Adds a grid view field to the shared message view holder.
 */
package com.lanvitor.sysmsglib.adapter.holder;

import com.lanvitor.sysmsglib.ui.GridViewForScrollView_NoTouch;

public class GridMsgViewHolder extends MsgViewHolder {
    public GridViewForScrollView_NoTouch gridView;
}
