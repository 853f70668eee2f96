/*
 * Gathers the auction module's Android resource ids into nested classes grouped by kind, each
 * field copying one R entry. Every field is read from R when its nested class initializes, so the
 * values always match the R of the build the code runs in. Some entries appear in two classes, and
 * DrawableIds mixes kinds, so a field's holder class does not reliably tell its resource type. The
 * R prefix on the right-hand side does. Adding a field means naming an entry that exists in R, or
 * the class won't compile.
 */
package com.lanvitor.android.sdk.auction;

/**
 * The auction module's resources under the names its files use; several nested names stand for the same kind
 * ({@code Layout}/{@code layout}, {@code Id}/{@code id}, {@code Drawable}/{@code drawable}).
 */
public final class AuctionResources {
    /**
     * Private and never called, since the class only hosts the nested holders.
     */
    private AuctionResources() {
    }

    /**
     * String ids for tips, filter labels, order declaration texts and error messages.
     * no_licence_number also appears in the lowercase string class with the same id.
     */
    public static final class StringRes {
        /**
         * Same value as string.no_licence_number, so either name gives the same text from
         * getString.
         */
        public static final int no_licence_number = R.string.no_licence_number;
        public static final int tip_no_biding_biding_car = R.string.tip_no_biding_biding_car;
        public static final int tip_no_biding_fail_car = R.string.tip_no_biding_fail_car;
        public static final int tip_no_biding_success_car = R.string.tip_no_biding_success_car;
        public static final int bank_transfer_explain = R.string.bank_transfer_explain;
        public static final int brand = R.string.brand;
        public static final int confirm_get_car_alert_message = R.string.confirm_get_car_alert_message;
        public static final int confirm_get_car_alert_message_from_not_cheniu = R.string.confirm_get_car_alert_message_from_not_cheniu;
        public static final int contact_custom_service = R.string.contact_custom_service;
        public static final int ensure_money_by_platform_pay_money_after_confirm = R.string.ensure_money_by_platform_pay_money_after_confirm;
        /**
         * The age and level filter labels each come as a group of specific entries plus an unlimit
         * entry.
         */
        public static final int filter_age_one = R.string.filter_age_one;
        public static final int filter_age_three = R.string.filter_age_three;
        public static final int filter_age_two = R.string.filter_age_two;
        public static final int filter_age_unlimit = R.string.filter_age_unlimit;
        public static final int filter_level_a = R.string.filter_level_a;
        public static final int filter_level_b = R.string.filter_level_b;
        public static final int filter_level_c = R.string.filter_level_c;
        public static final int filter_level_d = R.string.filter_level_d;
        public static final int filter_level_unlimit = R.string.filter_level_unlimit;
        public static final int locate_failed = R.string.locate_failed;
        public static final int no_net = R.string.no_net;
        /**
         * The not_pay and pay_out_of_date texts each come in two numbered parts, _1 and _2, as
         * separate string ids.
         */
        public static final int order_declaration_not_pay_1 = R.string.order_declaration_not_pay_1;
        public static final int order_declaration_not_pay_2 = R.string.order_declaration_not_pay_2;
        public static final int order_declaration_pay_out_of_date_1 = R.string.order_declaration_pay_out_of_date_1;
        public static final int order_declaration_pay_out_of_date_2 = R.string.order_declaration_pay_out_of_date_2;
        public static final int server_error = R.string.server_error;
    }

    /**
     * A second, lowercase holder of string ids. Only no_licence_number overlaps StringRes.
     */
    public static final class string {
        /**
         * bid_failed, bid_success and bidding have no counterpart in StringRes.
         */
        public static final int bid_failed = R.string.bid_failed;
        public static final int bid_success = R.string.bid_success;
        public static final int bidding = R.string.bidding;
        public static final int no_licence_number = R.string.no_licence_number;
    }

    /**
     * Drawable ids. auction_car_placeholder is repeated in the lowercase drawable class with the
     * same value.
     */
    public static final class Drawable {
        public static final int auction_car_placeholder = R.drawable.auction_car_placeholder;
        public static final int shadow_cascade_drawer_layout = R.drawable.shadow_cascade_drawer_layout;
    }

    /**
     * More drawable ids, again with auction_car_placeholder, so the two holders together cover
     * four distinct drawables.
     */
    public static final class drawable {
        public static final int auction_car_placeholder = R.drawable.auction_car_placeholder;
        /**
         * These two drawables exist only in the lowercase holder.
         */
        public static final int auction_ic_add_pic_auction = R.drawable.auction_ic_add_pic_auction;
        public static final int auction_ic_shop_logo_holder = R.drawable.auction_ic_shop_logo_holder;
    }

    /**
     * Holds mixed kinds. The first four fields are R.drawable ids and the last six are R.color
     * ids, so a caller must treat those six as colors.
     */
    public static final class DrawableIds {
        public static final int auction_bg_transparent = R.drawable.auction_bg_transparent;
        public static final int auction_bg_vp = R.drawable.auction_bg_vp;
        public static final int transparent = R.drawable.transparent;
        public static final int white_1 = R.drawable.white_1;
        /**
         * From here on the values come from R.color, not R.drawable.
         */
        public static final int auction_topbar_line = R.color.auction_topbar_line;
        public static final int auction_left_button_text_color_cloud = R.color.auction_left_button_text_color_cloud;
        public static final int auction_right_button_text_color_cloud = R.color.auction_right_button_text_color_cloud;
        public static final int title_text_color = R.color.title_text_color;
        public static final int auction_list_high_light = R.color.auction_list_high_light;
        public static final int black_2 = R.color.black_2;
    }

    /**
     * Color ids, but not the full set: black_2 and the other color ids live in DrawableIds.
     */
    public static final class color {
        public static final int red_1 = R.color.red_1;
        public static final int black_1 = R.color.black_1;
        public static final int black_3 = R.color.black_3;
    }

    /**
     * The only dimension id exposed here. It is an R.dimen value, read with getDimension or
     * getDimensionPixelSize.
     */
    public static final class Dimen {
        public static final int auction_topbar_divider = R.dimen.auction_topbar_divider;
    }

    /**
     * Style ids from R.style. Such a value can be handed to a Dialog constructor, a
     * ContextThemeWrapper or PopupWindow.setAnimationStyle.
     */
    public static final class StyleIds {
        public static final int RLAnimation = R.style.RLAnimation;
        public static final int DropDownAnimationForPopupWindow = R.style.DropDownAnimationForPopupWindow;
        /**
         * R field names cannot hold dots, so a style declared with dots in its name appears in R
         * with underscores.
         */
        public static final int Theme_Light_Dialog = R.style.Theme_Light_Dialog;
        public static final int dialog = R.style.dialog;
        public static final int dialogStyle = R.style.dialogStyle;
    }

    /**
     * Styleable arrays and their indices for reading custom view attributes. Pass the int[] to
     * obtainStyledAttributes, then read the resulting TypedArray at the matching TopBarView_* or
     * GridViewWithHeaderText_* index.
     */
    public static final class StyleableIds {
        /**
         * An array field copies only the reference. This is the same int[] object as
         * R.styleable.TopBarView, so writing into it would change R's array as well.
         */
        public static final int[] TopBarView = R.styleable.TopBarView;
        /**
         * Each TopBarView_* value is a position in the TopBarView array, not a resource id. For
         * example, getString(TopBarView_titleText) on the TypedArray obtained with that array
         * returns the titleText attribute.
         */
        public static final int TopBarView_titleText = R.styleable.TopBarView_titleText;
        public static final int TopBarView_titleTextSize = R.styleable.TopBarView_titleTextSize;
        public static final int TopBarView_topTitleTextColor = R.styleable.TopBarView_topTitleTextColor;
        public static final int TopBarView_leftText = R.styleable.TopBarView_leftText;
        public static final int TopBarView_leftTextSize = R.styleable.TopBarView_leftTextSize;
        public static final int TopBarView_leftTextColor = R.styleable.TopBarView_leftTextColor;
        public static final int TopBarView_leftBackground = R.styleable.TopBarView_leftBackground;
        public static final int TopBarView_leftDrawableLeft = R.styleable.TopBarView_leftDrawableLeft;
        public static final int TopBarView_leftDrawableTop = R.styleable.TopBarView_leftDrawableTop;
        public static final int TopBarView_leftDrawableRight = R.styleable.TopBarView_leftDrawableRight;
        public static final int TopBarView_leftDrawableBottom = R.styleable.TopBarView_leftDrawableBottom;
        public static final int TopBarView_leftDrawablePadding = R.styleable.TopBarView_leftDrawablePadding;
        public static final int TopBarView_leftVisibility = R.styleable.TopBarView_leftVisibility;
        public static final int TopBarView_leftPaddingHorizontal = R.styleable.TopBarView_leftPaddingHorizontal;
        /**
         * The right-hand group mirrors the left one attribute for attribute. Both have text, size,
         * color, background, four compound drawables, drawable padding, visibility and horizontal
         * padding.
         */
        public static final int TopBarView_rightText = R.styleable.TopBarView_rightText;
        public static final int TopBarView_rightTextSize = R.styleable.TopBarView_rightTextSize;
        public static final int TopBarView_rightTextColor = R.styleable.TopBarView_rightTextColor;
        public static final int TopBarView_rightBackground = R.styleable.TopBarView_rightBackground;
        public static final int TopBarView_rightDrawableLeft = R.styleable.TopBarView_rightDrawableLeft;
        public static final int TopBarView_rightDrawableTop = R.styleable.TopBarView_rightDrawableTop;
        public static final int TopBarView_rightDrawableRight = R.styleable.TopBarView_rightDrawableRight;
        public static final int TopBarView_rightDrawableBottom = R.styleable.TopBarView_rightDrawableBottom;
        public static final int TopBarView_rightDrawablePadding = R.styleable.TopBarView_rightDrawablePadding;
        public static final int TopBarView_rightVisibility = R.styleable.TopBarView_rightVisibility;
        public static final int TopBarView_rightPaddingHorizontal = R.styleable.TopBarView_rightPaddingHorizontal;
        /**
         * A second styleable array. Its two index fields below belong to this array and must not
         * be used with a TypedArray from TopBarView.
         */
        public static final int[] GridViewWithHeaderText = R.styleable.GridViewWithHeaderText;
        public static final int GridViewWithHeaderText_header_text = R.styleable.GridViewWithHeaderText_header_text;
        public static final int GridViewWithHeaderText_option_key = R.styleable.GridViewWithHeaderText_option_key;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate.
     */
    public static final class Layout {
        public static final int dialog_push_operate = R.layout.dialog_push_operate;
        public static final int dialog_select_photo = R.layout.dialog_select_photo;
        public static final int filter_age_pop_window = R.layout.filter_age_pop_window;
        public static final int header_auction_brand_select = R.layout.header_auction_brand_select;
        public static final int header_brand_location = R.layout.header_brand_location;
        public static final int header_city_unlimit_view = R.layout.header_city_unlimit_view;
        public static final int item_classified_list_2 = R.layout.item_classified_list_2;
        public static final int item_filter_grid_view = R.layout.item_filter_grid_view;
        public static final int item_image_vp = R.layout.item_image_vp;
        public static final int item_province_city_slecetor = R.layout.item_province_city_slecetor;
        public static final int item_simple_text_select_dropdown = R.layout.item_simple_text_select_dropdown;
        public static final int popup_dropdown_select = R.layout.popup_dropdown_select;
        public static final int popup_full_screen_image = R.layout.popup_full_screen_image;
        public static final int popup_full_screen_select = R.layout.popup_full_screen_select;
        public static final int view_auction_brand_select = R.layout.view_auction_brand_select;
        public static final int view_auction_loading_dialog = R.layout.view_auction_loading_dialog;
        public static final int view_city_select = R.layout.view_city_select;
        public static final int view_grid_with_text_header = R.layout.view_grid_with_text_header;
        public static final int view_simple_text_select_dropdown = R.layout.view_simple_text_select_dropdown;
        public static final int fragment_my_biding_car = R.layout.fragment_my_biding_car;
        public static final int item_my_bid_failed_car = R.layout.item_my_bid_failed_car;
        public static final int item_my_bid_successed_car = R.layout.item_my_bid_successed_car;
        public static final int item_my_bidding_car = R.layout.item_my_bidding_car;
        /**
         * The content view that AbstractListActivity.onCreate sets. Its views are looked up
         * through the Id fields top_bar, filter_layout, ptr_frame, rv_list, bg_empty and the three
         * ll_connect* ids.
         */
        public static final int auction_activity_list = R.layout.auction_activity_list;
        public static final int auction_activity_webview = R.layout.auction_activity_webview;
        public static final int auction_activity_simple_list = R.layout.auction_activity_simple_list;
        public static final int auction_activity_set_delegate = R.layout.auction_activity_set_delegate;
        public static final int auction_activity_order_detail = R.layout.auction_activity_order_detail;
        public static final int auction_activity_payinfo = R.layout.auction_activity_payinfo;
    }

    /**
     * More layout ids in the lowercase holder. None of these names repeats one in Layout.
     */
    public static final class layout {
        /**
         * A layout of its own, separate from fragment_my_biding_car in Layout, even though the two
         * names share a stem.
         */
        public static final int activity_my_biding_car = R.layout.activity_my_biding_car;
        public static final int header_shop_page = R.layout.header_shop_page;
        public static final int item_auction_car_source = R.layout.item_auction_car_source;
        public static final int item_order_list = R.layout.item_order_list;
        public static final int item_spot_session = R.layout.item_spot_session;
    }

    /**
     * View ids for findViewById. Fourteen of them, among them div_3, iv_cover, tv_name, tv_price
     * and tv_year, also appear in the lowercase id class with identical values.
     */
    public static final class Id {
        public static final int btn_camera = R.id.btn_camera;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_gallery = R.id.btn_gallery;
        public static final int catalog = R.id.catalog;
        /**
         * This is the app's own R.id.content, not android.R.id.content, so the two ids find
         * different views.
         */
        public static final int container = R.id.container;
        public static final int content = R.id.content;
        public static final int dl_bg = R.id.dl_bg;
        public static final int foot_bar = R.id.foot_bar;
        public static final int gv_emission = R.id.gv_emission;
        public static final int gv_filter_item = R.id.gv_filter_item;
        public static final int gv_use_age = R.id.gv_use_age;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_content = R.id.iv_content;
        public static final int iv_copy = R.id.iv_copy;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_edit = R.id.iv_edit;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_retail = R.id.iv_retail;
        public static final int iv_right = R.id.iv_right;
        public static final int iv_second = R.id.iv_second;
        public static final int label = R.id.label;
        public static final int label_line = R.id.label_line;
        public static final int layout_auction_filter = R.id.layout_auction_filter;
        public static final int list_head_content = R.id.list_head_content;
        public static final int ll_city_contanier = R.id.ll_city_contanier;
        public static final int ll_location = R.id.ll_location;
        public static final int ll_panel = R.id.ll_panel;
        public static final int ll_whole = R.id.ll_whole;
        public static final int lv_brand = R.id.lv_brand;
        public static final int rl_catalog = R.id.rl_catalog;
        public static final int rl_content = R.id.rl_content;
        public static final int rl_copy = R.id.rl_copy;
        public static final int rl_delete = R.id.rl_delete;
        public static final int rl_edit = R.id.rl_edit;
        public static final int rl_retail = R.id.rl_retail;
        public static final int rl_second = R.id.rl_second;
        public static final int root = R.id.root;
        public static final int rv_city = R.id.rv_city;
        public static final int rv_province = R.id.rv_province;
        public static final int title_bar = R.id.title_bar;
        public static final int tv_auction_filter = R.id.tv_auction_filter;
        public static final int tv_cancel_footer = R.id.tv_cancel_footer;
        public static final int tv_check_result = R.id.tv_check_result;
        public static final int tv_city_unlimit = R.id.tv_city_unlimit;
        public static final int tv_clear = R.id.tv_clear;
        public static final int tv_copy = R.id.tv_copy;
        public static final int tv_delete = R.id.tv_delete;
        public static final int tv_edit = R.id.tv_edit;
        public static final int tv_grid_header = R.id.tv_grid_header;
        public static final int tv_label = R.id.tv_label;
        public static final int tv_location = R.id.tv_location;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_retail = R.id.tv_retail;
        public static final int tv_second = R.id.tv_second;
        public static final int tv_select_province = R.id.tv_select_province;
        public static final int tv_submit_footer = R.id.tv_submit_footer;
        public static final int tv_summary = R.id.tv_summary;
        public static final int tv_whole = R.id.tv_whole;
        public static final int vp_image = R.id.vp_image;
        public static final int window_layout = R.id.window_layout;
        /**
         * AbstractListActivity keeps the view with this id as its emptyView.
         */
        public static final int bg_empty = R.id.bg_empty;
        /**
         * The PtrFrameLayout that AbstractListActivity drives for pull-to-refresh and auto
         * refresh.
         */
        public static final int ptr_frame = R.id.ptr_frame;
        public static final int rv_bid_cars = R.id.rv_bid_cars;
        public static final int tv_empty_tip = R.id.tv_empty_tip;
        /**
         * These three ids are the views handed to the Faye connection-state watcher in
         * AbstractListActivity, in the order connecting, failed, connected.
         */
        public static final int ll_connecting = R.id.ll_connecting;
        public static final int ll_connect_failed = R.id.ll_connect_failed;
        public static final int ll_connected = R.id.ll_connected;
        public static final int div_3 = R.id.div_3;
        public static final int iv_cover = R.id.iv_cover;
        public static final int tv_bid_state = R.id.tv_bid_state;
        public static final int tv_cover_state = R.id.tv_cover_state;
        public static final int tv_mileage = R.id.tv_mileage;
        public static final int tv_model = R.id.tv_model;
        public static final int tv_rank = R.id.tv_rank;
        public static final int tv_year = R.id.tv_year;
        public static final int tv_left_time = R.id.tv_left_time;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_price_gray = R.id.tv_price_gray;
        public static final int tv_price_tag = R.id.tv_price_tag;
        public static final int tv_price_top = R.id.tv_price_top;
        public static final int tv_start_time_info = R.id.tv_start_time_info;
        /**
         * top_bar, filter_layout and rv_list are the other views AbstractListActivity looks up in
         * auction_activity_list.
         */
        public static final int top_bar = R.id.top_bar;
        public static final int filter_layout = R.id.filter_layout;
        public static final int rv_list = R.id.rv_list;
        public static final int fl_web = R.id.fl_web;
        public static final int et_price = R.id.et_price;
        public static final int btn_submit = R.id.btn_submit;
        public static final int gv_photos = R.id.gv_photos;
        public static final int tv_declaration = R.id.tv_declaration;
    }

    /**
     * The lowercase view-id holder. Besides its overlap with Id, it adds ids such as btn_pay,
     * pagerSlidingTabStrip, tv_org_name and viewpager.
     */
    public static final class id {
        public static final int btn_pay = R.id.btn_pay;
        public static final int div_3 = R.id.div_3;
        public static final int iv_cover = R.id.iv_cover;
        public static final int iv_head = R.id.iv_head;
        public static final int ll_content = R.id.ll_content;
        public static final int pagerSlidingTabStrip = R.id.pagerSlidingTabStrip;
        public static final int rl_tip = R.id.rl_tip;
        public static final int tv_bid_type_tag = R.id.tv_bid_type_tag;
        public static final int tv_car_id = R.id.tv_car_id;
        public static final int tv_car_qty = R.id.tv_car_qty;
        public static final int tv_cover_state = R.id.tv_cover_state;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_id = R.id.tv_id;
        public static final int tv_left_time = R.id.tv_left_time;
        public static final int tv_location = R.id.tv_location;
        public static final int tv_mileage = R.id.tv_mileage;
        public static final int tv_model = R.id.tv_model;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_org_name = R.id.tv_org_name;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_price_tag = R.id.tv_price_tag;
        public static final int tv_price_top = R.id.tv_price_top;
        public static final int tv_rank = R.id.tv_rank;
        public static final int tv_start_time_info = R.id.tv_start_time_info;
        public static final int tv_state = R.id.tv_state;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_year = R.id.tv_year;
        public static final int viewpager = R.id.viewpager;
    }
}
