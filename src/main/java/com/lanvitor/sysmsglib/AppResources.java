/*
 * Mirrors the message-center resource ids into nested holder classes grouped by resource type, so
 * the library's code can refer to layouts, view ids, a drawable, colors, a style and a styleable
 * through one class. Every value is copied from R when this class is first loaded, so each
 * constant equals the id the build assigned.
 */
package com.lanvitor.sysmsglib;

/**
 * 消息中心 SDK 的资源 id, 指向 aapt 生成的 R
 */
public final class AppResources {
    private AppResources() {
    }

    /**
     * Message card layouts come in variants whose names add _read, _no_bottom or both; choosing
     * the variant for a message is left to the code that inflates them, and a new layout needs
     * both its R resource and a line here.
     */
    public static final class Layout {
        public static final int msgsdk_activity_list = R.layout.msgsdk_activity_list;
        public static final int msgsdk_footer = R.layout.msgsdk_footer;
        public static final int msgsdk_top_bar_view = R.layout.msgsdk_top_bar_view;
        public static final int msgsdk_layout_filter_window = R.layout.msgsdk_layout_filter_window;
        public static final int msgsdk_item_tag_filter = R.layout.msgsdk_item_tag_filter;
        public static final int msgsdk_msg_no_pic = R.layout.msgsdk_msg_no_pic;
        public static final int msgsdk_msg_block = R.layout.msgsdk_msg_block;
        public static final int msgsdk_msg_block_read = R.layout.msgsdk_msg_block_read;
        public static final int msgsdk_msg_block_no_bottom = R.layout.msgsdk_msg_block_no_bottom;
        public static final int msgsdk_msg_block_no_bottom_read = R.layout.msgsdk_msg_block_no_bottom_read;
        public static final int msgsdk_item_msg_block = R.layout.msgsdk_item_msg_block;
        public static final int msgsdk_msg_itemlist = R.layout.msgsdk_msg_itemlist;
        public static final int msgsdk_msg_itemlist_read = R.layout.msgsdk_msg_itemlist_read;
        public static final int msgsdk_msg_itemlist_no_bottom = R.layout.msgsdk_msg_itemlist_no_bottom;
        public static final int msgsdk_msg_itemlist_no_bottom_read = R.layout.msgsdk_msg_itemlist_no_bottom_read;
        public static final int msgsdk_item_list_block = R.layout.msgsdk_item_list_block;
        public static final int msgsdk_msg_pic_block = R.layout.msgsdk_msg_pic_block;
        public static final int msgsdk_msg_pic_block_read = R.layout.msgsdk_msg_pic_block_read;
        public static final int msgsdk_msg_pic_block_no_bottom = R.layout.msgsdk_msg_pic_block_no_bottom;
        public static final int msgsdk_msg_pic_block_no_bottom_read = R.layout.msgsdk_msg_pic_block_no_bottom_read;
        public static final int msgsdk_msg_pic_itemlist_single = R.layout.msgsdk_msg_pic_itemlist_single;
        public static final int msgsdk_msg_pic_itemlist_single_read = R.layout.msgsdk_msg_pic_itemlist_single_read;
        public static final int msgsdk_msg_pic_itemlist_no_bottom = R.layout.msgsdk_msg_pic_itemlist_no_bottom;
        public static final int msgsdk_msg_pic_itemlist_fragment = R.layout.msgsdk_msg_pic_itemlist_fragment;
    }

    /**
     * View ids looked up inside those layouts; an id such as tv_title can be shared across several
     * layouts, since ids are not tied to one layout.
     */
    public static final class IdRes {
        public static final int topBarView = R.id.topBarView;
        public static final int listview = R.id.listview;
        public static final int rl_cancel = R.id.rl_cancel;
        public static final int tv_right_action = R.id.tv_right_action;
        public static final int tv_title = R.id.tv_title;
        public static final int ll_tags = R.id.ll_tags;
        public static final int window_layout = R.id.window_layout;
        public static final int tv_tag = R.id.tv_tag;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_vice_title = R.id.tv_vice_title;
        public static final int iv_cover = R.id.iv_cover;
        public static final int tv_msg = R.id.tv_msg;
        public static final int tv_bottom = R.id.tv_bottom;
        public static final int ll_block_container = R.id.ll_block_container;
        public static final int title = R.id.title;
        public static final int body = R.id.body;
        public static final int footer = R.id.footer;
        public static final int tv_block_text = R.id.tv_block_text;
        public static final int tv_block_footer = R.id.tv_block_footer;
        public static final int tv_left = R.id.tv_left;
        public static final int tv_right = R.id.tv_right;
        public static final int gv_imgs = R.id.gv_imgs;
    }

    /**
     * Holds the one drawable id this library refers to through this class.
     */
    public static final class Drawable {
        public static final int msgsdk_ic_empty = R.drawable.msgsdk_ic_empty;
    }

    /**
     * Color ids, including stylelib_B3, re-exported under their resource names.
     */
    public static final class ColorRes {
        public static final int stylelib_B3 = R.color.stylelib_B3;
        public static final int msgsdk_bg_transparent = R.color.msgsdk_bg_transparent;
    }

    /**
     * Style id for the popup window animation, named as in the resources.
     */
    public static final class Style {
        public static final int msgsdk_DropDownAnimationForPopupWindow = R.style.msgsdk_DropDownAnimationForPopupWindow;
    }

    /**
     * The int array lists the attribute ids of the FixedRatioImageView styleable, and
     * FixedRatioImageView_fixedRatio is an index into that array, used with obtainStyledAttributes
     * to read the fixedRatio attribute. The array is the same object as in R, not a copy.
     */
    public static final class Styleable {
        public static final int[] FixedRatioImageView = R.styleable.FixedRatioImageView;
        public static final int FixedRatioImageView_fixedRatio = R.styleable.FixedRatioImageView_fixedRatio;
    }
}
