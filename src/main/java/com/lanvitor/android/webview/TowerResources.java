/*
 * Copies the library's resource ids into public static final constants grouped as drawables,
 * layouts and view ids, so other code can refer to them through one class. Each value is read from
 * R when its nested class loads. TowerConfig.Builder uses DrawableIds.tower_ic_more as the default
 * more-menu icon.
 */
package com.lanvitor.android.webview;

public final class TowerResources {
    /**
     * Drawable ids; tower_ic_more is the default icon read by TowerConfig.
     */
    public static final class DrawableIds {
        public static final int btn_share = R.drawable.btn_share;

        public static final int tower_ic_more = R.drawable.tower_ic_more;
        public static final int tower_ic_refresh = R.drawable.tower_ic_refresh;
    }
    
    /**
     * Layout ids for the bottom sheets, base fragment and more-menu items.
     */
    public static final class LayoutIds {
        //dimpopupwindow_btn_sheet
        public static final int dimpopupwindow_btn_sheet = R.layout.dimpopupwindow_btn_sheet;
        //dimpopupwindow_segment_bottomsheet
        public static final int dimpopupwindow_segment_bottomsheet = R.layout.dimpopupwindow_segment_bottomsheet;

        public static final int tower_fragment_base = R.layout.tower_fragment_base;
        public static final int tower_bottomsheet_more = R.layout.tower_bottomsheet_more;

        public static final int tower_item_more = R.layout.tower_item_more;

    }

    /**
     * View ids used inside those layouts.
     */
    public static final class ViewIds {

        public static final int tv = R.id.tv;
        public static final int img = R.id.img;
        public static final int tv_btn_cancel = R.id.tv_btn_cancel;
        public static final int recy_down = R.id.recy_down;
        public static final int recy_up = R.id.recy_up;
        public static final int tv_bottom = R.id.tv_bottom;
        public static final int tv_up = R.id.tv_up;
        public static final int tv_title = R.id.tv_title;
        public static final int fl_btn_left = R.id.fl_btn_left;
        public static final int fl_btn_right = R.id.fl_btn_right;
        public static final int tv_right = R.id.tv_right;
        public static final int tv_left = R.id.tv_left;


        public static final int x_progress = R.id.x_progress;

        public static final int x_titlebar = R.id.x_titlebar;

        public static final int x_fl_container = R.id.x_fl_container;
    }
}
