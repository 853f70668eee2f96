/*
 * Re-exposes the wallet's generated R ids under several nested class names, so code written
 * against any of those names compiles against one resource set. Each field copies the R field of
 * the same name. The look-alike classes overlap but are not copies: a name found in both holds the
 * same value in each, while one may hold ids the other lacks. A resource added for some caller
 * must therefore go into the nested class that caller names.
 */
package com.lanvitor.android.sdk.wallet;

/**
 * The wallet's resource ids under the names its classes use; several nested classes name the same kind (layout/Layout,
 * id/Id, string/StringResources/Strings, ...). Each maps to the generated R of this package.
 */
public final class WalletResources {
    /**
     * Holds only slide_right_out, the same R.anim id that AnimResources and anim also hold.
     */
    public static final class Anim {
        public static final int slide_right_out = R.anim.slide_right_out;
    }

    /**
     * Same single entry as Anim; the two hold equal values.
     */
    public static final class AnimResources {
        public static final int slide_right_out = R.anim.slide_right_out;
    }

    /**
     * The fullest animation set: all four R.anim ids are here, including the one shared with Anim
     * and AnimResources.
     */
    public static final class anim {
        public static final int out_top_down = R.anim.out_top_down;
        public static final int rotate_around_center = R.anim.rotate_around_center;
        public static final int slide_right_in = R.anim.slide_right_in;
        public static final int slide_right_out = R.anim.slide_right_out;
    }

    /**
     * Shares no name with color: fenvetix_orange and white exist only here.
     */
    public static final class Color2 {
        public static final int fenvetix_orange = R.color.fenvetix_orange;
        public static final int white = R.color.white;
    }

    /**
     * The lower-case color set; none of its names appears in Color2.
     */
    public static final class color {
        public static final int bg_transparent = R.color.bg_transparent;
        public static final int red = R.color.red;
        public static final int text_filter_default = R.color.text_filter_default;
        public static final int text_green = R.color.text_green;
        public static final int text_light_blue = R.color.text_light_blue;
        public static final int text_light_grey = R.color.text_light_grey;
        /**
         * transparent and bg_transparent are two separate R.color ids, each with its own value.
         */
        public static final int transparent = R.color.transparent;
    }

    /**
     * Shares bg_brandcolor_5c and bg_btn_dark_grey_5c with drawable, with equal values; every
     * other entry is found in this class alone.
     */
    public static final class Drawable {
        public static final int bg_brandcolor_5c = R.drawable.bg_brandcolor_5c;
        public static final int bg_btn_dark_grey_5c = R.drawable.bg_btn_dark_grey_5c;
        public static final int ic_default_bank = R.drawable.ic_default_bank;
        public static final int ic_empty_bill = R.drawable.ic_empty_bill;
        public static final int ic_pay_fail = R.drawable.ic_pay_fail;
        public static final int ic_pay_sucess = R.drawable.ic_pay_sucess;
        public static final int ic_result_failed = R.drawable.ic_result_failed;
        public static final int ic_result_success = R.drawable.ic_result_success;
        public static final int icon_cashier_method_disable = R.drawable.icon_cashier_method_disable;
        public static final int icon_checkbox_trans_checked = R.drawable.icon_checkbox_trans_checked;
        public static final int icon_checkbox_trans_uncheck = R.drawable.icon_checkbox_trans_uncheck;
    }

    /**
     * Of its six entries, only the two bg_ ones also appear in Drawable.
     */
    public static final class drawable {
        public static final int bg_brandcolor_5c = R.drawable.bg_brandcolor_5c;
        public static final int bg_btn_dark_grey_5c = R.drawable.bg_btn_dark_grey_5c;
        public static final int ic_trade_default = R.drawable.ic_trade_default;
        public static final int ic_trade_detail_fail = R.drawable.ic_trade_detail_fail;
        public static final int ic_trade_detail_progress = R.drawable.ic_trade_detail_progress;
        public static final int ic_trade_detail_success = R.drawable.ic_trade_detail_success;
    }

    /**
     * The larger view-id set. Names it shares with id, such as cb_agree, et_phone, root, title and
     * tv_submit, carry one R.id value, so a view looked up through either class is the same view.
     */
    public static final class Id {
        public static final int account_opening_branch_tip_tv = R.id.account_opening_branch_tip_tv;
        public static final int add_bank_card_tv = R.id.add_bank_card_tv;
        public static final int add_new_business_account_card = R.id.add_new_business_account_card;
        public static final int balance_tip_tv = R.id.balance_tip_tv;
        public static final int balance_tv = R.id.balance_tv;
        public static final int bank_branch_area = R.id.bank_branch_area;
        public static final int bank_card_count_tv = R.id.bank_card_count_tv;
        public static final int bank_cards_lv = R.id.bank_cards_lv;
        public static final int bank_icon = R.id.bank_icon;
        public static final int bank_name = R.id.bank_name;
        public static final int bill_state_info = R.id.bill_state_info;
        public static final int business_account_card_container = R.id.business_account_card_container;
        public static final int cancel_tv = R.id.cancel_tv;
        public static final int carDetail_titleBar_Text = R.id.carDetail_titleBar_Text;
        public static final int card_num = R.id.card_num;
        public static final int cb_agree = R.id.cb_agree;
        public static final int company_name = R.id.company_name;
        public static final int earnest_money_amount = R.id.earnest_money_amount;
        public static final int earnest_money_area = R.id.earnest_money_area;
        public static final int earnest_money_list = R.id.earnest_money_list;
        public static final int et_amount = R.id.et_amount;
        public static final int et_amount_clear = R.id.et_amount_clear;
        public static final int et_card_no = R.id.et_card_no;
        public static final int et_card_owner = R.id.et_card_owner;
        public static final int et_card_owner_already_auth = R.id.et_card_owner_already_auth;
        public static final int et_card_type = R.id.et_card_type;
        public static final int et_confirm_card_no = R.id.et_confirm_card_no;
        public static final int et_id_card = R.id.et_id_card;
        public static final int et_name = R.id.et_name;
        public static final int et_phone = R.id.et_phone;
        public static final int et_telephone = R.id.et_telephone;
        public static final int et_validate = R.id.et_validate;
        public static final int faq_tv = R.id.faq_tv;
        public static final int frozen_balance_tv = R.id.frozen_balance_tv;
        public static final int gpvNormalTwice = R.id.gpvNormalTwice;
        public static final int iv_arrive_in_hour = R.id.iv_arrive_in_hour;
        public static final int iv_arrive_next_day = R.id.iv_arrive_next_day;
        public static final int iv_bank_ic = R.id.iv_bank_ic;
        public static final int iv_bank_phone = R.id.iv_bank_phone;
        public static final int iv_cancel = R.id.iv_cancel;
        public static final int iv_clear = R.id.iv_clear;
        public static final int iv_clear_amount = R.id.iv_clear_amount;
        public static final int iv_clear_confirm_card = R.id.iv_clear_confirm_card;
        public static final int iv_phone_info = R.id.iv_phone_info;
        public static final int iv_result = R.id.iv_result;
        public static final int iv_withdraw_info = R.id.iv_withdraw_info;
        /**
         * listView and listview are two separate R ids, each with its own value; id holds only
         * listView.
         */
        public static final int listView = R.id.listView;
        public static final int listview = R.id.listview;
        public static final int ll_add_card = R.id.ll_add_card;
        public static final int ll_already_auth_name = R.id.ll_already_auth_name;
        public static final int ll_arrive_in_hour = R.id.ll_arrive_in_hour;
        public static final int ll_arrive_next_day = R.id.ll_arrive_next_day;
        public static final int ll_has_fee = R.id.ll_has_fee;
        public static final int ll_id_card = R.id.ll_id_card;
        public static final int ll_not_auth_name = R.id.ll_not_auth_name;
        public static final int ll_title = R.id.ll_title;
        public static final int my_bank_card_area = R.id.my_bank_card_area;
        public static final int notice_tv = R.id.notice_tv;
        public static final int offline_recharge_ad_img = R.id.offline_recharge_ad_img;
        public static final int order_list_tv = R.id.order_list_tv;
        public static final int payable_amount_area = R.id.payable_amount_area;
        public static final int pos_collection_area = R.id.pos_collection_area;
        public static final int progress_bar = R.id.progress_bar;
        public static final int realtabcontent = R.id.realtabcontent;
        public static final int recharge_tv = R.id.recharge_tv;
        public static final int recharge_withdraw_container = R.id.recharge_withdraw_container;
        public static final int rl_add_card = R.id.rl_add_card;
        public static final int rl_choose_arrive_type_area = R.id.rl_choose_arrive_type_area;
        public static final int rl_error_frame = R.id.rl_error_frame;
        public static final int rl_my_bank_card = R.id.rl_my_bank_card;
        public static final int rl_real_name_detail = R.id.rl_real_name_detail;
        public static final int root = R.id.root;
        public static final int tag_check_state = R.id.tag_check_state;
        public static final int title = R.id.title;
        public static final int tv_agreement = R.id.tv_agreement;
        public static final int tv_amount = R.id.tv_amount;
        public static final int tv_arrive_in_hour = R.id.tv_arrive_in_hour;
        public static final int tv_arrive_in_hour_detail = R.id.tv_arrive_in_hour_detail;
        public static final int tv_arrive_next_day = R.id.tv_arrive_next_day;
        public static final int tv_back = R.id.tv_back;
        public static final int tv_bank_branch_name = R.id.tv_bank_branch_name;
        public static final int tv_bank_info = R.id.tv_bank_info;
        public static final int tv_bank_limit = R.id.tv_bank_limit;
        public static final int tv_bank_name = R.id.tv_bank_name;
        public static final int tv_bank_num = R.id.tv_bank_num;
        public static final int tv_business = R.id.tv_business;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_card_no = R.id.tv_card_no;
        public static final int tv_check = R.id.tv_check;
        public static final int tv_collect = R.id.tv_collect;
        public static final int tv_delete = R.id.tv_delete;
        public static final int tv_fee = R.id.tv_fee;
        public static final int tv_fee_charged_by = R.id.tv_fee_charged_by;
        public static final int tv_filter = R.id.tv_filter;
        public static final int tv_headview = R.id.tv_headview;
        public static final int tv_idcard_number_wrong = R.id.tv_idcard_number_wrong;
        public static final int tv_important_info = R.id.tv_important_info;
        public static final int tv_impt_info = R.id.tv_impt_info;
        public static final int tv_indeed_pay_amount = R.id.tv_indeed_pay_amount;
        public static final int tv_info = R.id.tv_info;
        public static final int tv_later_to_pay = R.id.tv_later_to_pay;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_my_bank_card = R.id.tv_my_bank_card;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_only_arrive_next_day_detail = R.id.tv_only_arrive_next_day_detail;
        public static final int tv_order_detail = R.id.tv_order_detail;
        public static final int tv_personal = R.id.tv_personal;
        public static final int tv_pos_bank = R.id.tv_pos_bank;
        public static final int tv_real_arrive_amount = R.id.tv_real_arrive_amount;
        public static final int tv_remaining_time = R.id.tv_remaining_time;
        public static final int tv_send_sms = R.id.tv_send_sms;
        public static final int tv_send_voice = R.id.tv_send_voice;
        public static final int tv_separate_orders_has_pay = R.id.tv_separate_orders_has_pay;
        public static final int tv_separate_orders_total_amount = R.id.tv_separate_orders_total_amount;
        public static final int tv_submit = R.id.tv_submit;
        public static final int tv_support_bank_info = R.id.tv_support_bank_info;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_to_account_time = R.id.tv_to_account_time;
        public static final int tv_to_pay = R.id.tv_to_pay;
        public static final int tv_wait_pay_amount = R.id.tv_wait_pay_amount;
        public static final int tv_withdraw_amount = R.id.tv_withdraw_amount;
        public static final int view_default_divide = R.id.view_default_divide;
        public static final int view_separate_orders_pay = R.id.view_separate_orders_pay;
        public static final int view_separate_orders_pay_success = R.id.view_separate_orders_pay_success;
        public static final int webView = R.id.webView;
        public static final int withdraw_all_tv = R.id.withdraw_all_tv;
        public static final int withdraw_tv = R.id.withdraw_tv;
        public static final int xlv_back_card_list = R.id.xlv_back_card_list;
    }

    /**
     * Overlaps Id in part: et_card_owner, iv_clear and tv_message appear in both with equal
     * values, while ids such as confirm_tv and tv_state exist only here.
     */
    public static final class id {
        public static final int actual_pay_tv = R.id.actual_pay_tv;
        public static final int bank_card_no_tv = R.id.bank_card_no_tv;
        public static final int cb_agree = R.id.cb_agree;
        public static final int confirm_tv = R.id.confirm_tv;
        public static final int container = R.id.container;
        public static final int divider = R.id.divider;
        public static final int et_card_owner = R.id.et_card_owner;
        public static final int et_card_owner_already_auth = R.id.et_card_owner_already_auth;
        public static final int et_card_type = R.id.et_card_type;
        public static final int et_confirm_card_no = R.id.et_confirm_card_no;
        public static final int et_id_card = R.id.et_id_card;
        public static final int et_phone = R.id.et_phone;
        public static final int et_validate = R.id.et_validate;
        public static final int failure_reason_tv = R.id.failure_reason_tv;
        public static final int fee_tip_tv = R.id.fee_tip_tv;
        public static final int gif_iv = R.id.gif_iv;
        public static final int gpv_pay_password = R.id.gpv_pay_password;
        public static final int iv_business_icon = R.id.iv_business_icon;
        /**
         * iv_cancel and iv_cancle are two separate R ids; Id holds only the first.
         */
        public static final int iv_cancel = R.id.iv_cancel;
        public static final int iv_cancle = R.id.iv_cancle;
        public static final int iv_clear = R.id.iv_clear;
        public static final int iv_clear_amount = R.id.iv_clear_amount;
        public static final int iv_clear_confirm_card = R.id.iv_clear_confirm_card;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_phone_info = R.id.iv_phone_info;
        public static final int listView = R.id.listView;
        public static final int ll_above = R.id.ll_above;
        public static final int ll_already_auth_name = R.id.ll_already_auth_name;
        public static final int ll_below = R.id.ll_below;
        public static final int ll_id_card = R.id.ll_id_card;
        public static final int ll_name_carno = R.id.ll_name_carno;
        public static final int ll_not_auth_name = R.id.ll_not_auth_name;
        public static final int offline_recharge_ad_img = R.id.offline_recharge_ad_img;
        public static final int payable_amount_tv = R.id.payable_amount_tv;
        public static final int rl_bussiness_type = R.id.rl_bussiness_type;
        public static final int rl_captial_channel = R.id.rl_captial_channel;
        public static final int rl_fee = R.id.rl_fee;
        public static final int rl_order_code = R.id.rl_order_code;
        public static final int rl_real_name_detail = R.id.rl_real_name_detail;
        public static final int root = R.id.root;
        public static final int title = R.id.title;
        public static final int trade_date_time_tv = R.id.trade_date_time_tv;
        public static final int trade_result_iv = R.id.trade_result_iv;
        public static final int trade_result_tv = R.id.trade_result_tv;
        public static final int trade_seq_no_tv = R.id.trade_seq_no_tv;
        public static final int tv_add_card_tips = R.id.tv_add_card_tips;
        public static final int tv_agreement = R.id.tv_agreement;
        public static final int tv_amount = R.id.tv_amount;
        public static final int tv_auth_info = R.id.tv_auth_info;
        public static final int tv_business_type_info = R.id.tv_business_type_info;
        public static final int tv_bussiness_type = R.id.tv_bussiness_type;
        public static final int tv_call = R.id.tv_call;
        /**
         * tv_cancel and tv_cancle are likewise two separate ids; Id holds only tv_cancel.
         */
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_cancle = R.id.tv_cancle;
        public static final int tv_captial_channel = R.id.tv_captial_channel;
        public static final int tv_check = R.id.tv_check;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_create_time = R.id.tv_create_time;
        public static final int tv_detail_info = R.id.tv_detail_info;
        public static final int tv_fee = R.id.tv_fee;
        public static final int tv_left_action = R.id.tv_left_action;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_open = R.id.tv_open;
        public static final int tv_order_code = R.id.tv_order_code;
        public static final int tv_order_id = R.id.tv_order_id;
        public static final int tv_pay_channel = R.id.tv_pay_channel;
        public static final int tv_pay_money = R.id.tv_pay_money;
        public static final int tv_pay_money_left = R.id.tv_pay_money_left;
        public static final int tv_pay_money_right = R.id.tv_pay_money_right;
        public static final int tv_right_action = R.id.tv_right_action;
        public static final int tv_send_sms = R.id.tv_send_sms;
        public static final int tv_send_voice = R.id.tv_send_voice;
        public static final int tv_state = R.id.tv_state;
        public static final int tv_submit = R.id.tv_submit;
        public static final int tv_support_bank_info = R.id.tv_support_bank_info;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_update_time = R.id.tv_update_time;
        public static final int view_id_card_divide = R.id.view_id_card_divide;
        public static final int view_not_auth_name_divide = R.id.view_not_auth_name_divide;
        public static final int window_layout = R.id.window_layout;
    }

    /**
     * Shares walletsdk_activity_add_bank_card, walletsdk_activity_reserved_phone and
     * walletsdk_activity_send_vcode with layout, with equal values; the rest are here only.
     */
    public static final class Layout {
        public static final int walletsdk_activity_add_bank_card = R.layout.walletsdk_activity_add_bank_card;
        public static final int walletsdk_activity_charge_method = R.layout.walletsdk_activity_charge_method;
        public static final int walletsdk_activity_collect = R.layout.walletsdk_activity_collect;
        public static final int walletsdk_activity_earnest_money = R.layout.walletsdk_activity_earnest_money;
        public static final int walletsdk_activity_forget_pwd_detail = R.layout.walletsdk_activity_forget_pwd_detail;
        public static final int walletsdk_activity_forget_pwd_list = R.layout.walletsdk_activity_forget_pwd_list;
        public static final int walletsdk_activity_my_bank_card_detail = R.layout.walletsdk_activity_my_bank_card_detail;
        public static final int walletsdk_activity_my_bank_card_list = R.layout.walletsdk_activity_my_bank_card_list;
        public static final int walletsdk_activity_new_withdraw = R.layout.walletsdk_activity_new_withdraw;
        public static final int walletsdk_activity_pay_or_recharge = R.layout.walletsdk_activity_pay_or_recharge;
        public static final int walletsdk_activity_reserved_phone = R.layout.walletsdk_activity_reserved_phone;
        public static final int walletsdk_activity_select_account_type = R.layout.walletsdk_activity_select_account_type;
        public static final int walletsdk_activity_send_vcode = R.layout.walletsdk_activity_send_vcode;
        public static final int walletsdk_activity_separate_orders = R.layout.walletsdk_activity_separate_orders;
        public static final int walletsdk_activity_trans_record = R.layout.walletsdk_activity_trans_record;
        public static final int walletsdk_activity_transaction_result = R.layout.walletsdk_activity_transaction_result;
        public static final int walletsdk_activity_wallet = R.layout.walletsdk_activity_wallet;
        public static final int walletsdk_activity_webview = R.layout.walletsdk_activity_webview;
        public static final int walletsdk_activity_withdraw_confrim = R.layout.walletsdk_activity_withdraw_confrim;
        public static final int walletsdk_dialog_alert = R.layout.walletsdk_dialog_alert;
        public static final int walletsdk_dialog_pay_result = R.layout.walletsdk_dialog_pay_result;
        public static final int walletsdk_footview_forget_paypwd_list = R.layout.walletsdk_footview_forget_paypwd_list;
        public static final int walletsdk_fragment_base_list = R.layout.walletsdk_fragment_base_list;
        public static final int walletsdk_headview_forget_paypwd_list = R.layout.walletsdk_headview_forget_paypwd_list;
        public static final int walletsdk_item_bank_card = R.layout.walletsdk_item_bank_card;
        public static final int walletsdk_item_classified = R.layout.walletsdk_item_classified;
        public static final int walletsdk_popwindow_pay_password = R.layout.walletsdk_popwindow_pay_password;
        public static final int walletsdk_view_business_account_card = R.layout.walletsdk_view_business_account_card;
        public static final int walletsdk_view_business_account_card_header = R.layout.walletsdk_view_business_account_card_header;
        public static final int walletsdk_view_default_margin = R.layout.walletsdk_view_default_margin;
        public static final int walletsdk_view_my_bank_card_add_card_footer = R.layout.walletsdk_view_my_bank_card_add_card_footer;
        public static final int walletsdk_view_separate_orders_header = R.layout.walletsdk_view_separate_orders_header;
    }

    /**
     * Holds the layouts not in Layout, apart from the three names the two share.
     */
    public static final class layout {
        public static final int walletsdk_activity_add_bank_card = R.layout.walletsdk_activity_add_bank_card;
        public static final int walletsdk_activity_bind_bankcard_auth = R.layout.walletsdk_activity_bind_bankcard_auth;
        public static final int walletsdk_activity_open_pos = R.layout.walletsdk_activity_open_pos;
        public static final int walletsdk_activity_pay = R.layout.walletsdk_activity_pay;
        public static final int walletsdk_activity_quick_pay_result = R.layout.walletsdk_activity_quick_pay_result;
        public static final int walletsdk_activity_reserved_phone = R.layout.walletsdk_activity_reserved_phone;
        public static final int walletsdk_activity_send_vcode = R.layout.walletsdk_activity_send_vcode;
        public static final int walletsdk_activity_trans_detail = R.layout.walletsdk_activity_trans_detail;
        public static final int walletsdk_dialog_bound_card_remind = R.layout.walletsdk_dialog_bound_card_remind;
        public static final int walletsdk_dialog_cheniu_wallet_pay = R.layout.walletsdk_dialog_cheniu_wallet_pay;
        public static final int walletsdk_dialog_forget_paypwd_phone = R.layout.walletsdk_dialog_forget_paypwd_phone;
        public static final int walletsdk_dialog_guarantee = R.layout.walletsdk_dialog_guarantee;
        public static final int walletsdk_item_trans_record = R.layout.walletsdk_item_trans_record;
        public static final int walletsdk_view_bill_filter = R.layout.walletsdk_view_bill_filter;
        public static final int walletsdk_view_loading_dialog = R.layout.walletsdk_view_loading_dialog;
        public static final int walletsdk_view_pay_loading = R.layout.walletsdk_view_pay_loading;
        public static final int walletsdk_view_simple_text_select_dropdown_window = R.layout.walletsdk_view_simple_text_select_dropdown_window;
    }

    /**
     * Shares back, ic_real_name_detail, load_failed and opera_timeout with string, with equal
     * values.
     */
    public static final class StringResources {
        public static final int TITLE_load_failed = R.string.TITLE_load_failed;
        public static final int TITLE_loading = R.string.TITLE_loading;
        public static final int back = R.string.back;
        public static final int cancel = R.string.cancel;
        public static final int cashier_pay_faile = R.string.cashier_pay_faile;
        public static final int cashier_pay_success = R.string.cashier_pay_success;
        public static final int confirm = R.string.confirm;
        public static final int delete_bank_card = R.string.delete_bank_card;
        public static final int delete_success = R.string.delete_success;
        public static final int deleting = R.string.deleting;
        public static final int filter = R.string.filter;
        public static final int first_input_pay_password_info = R.string.first_input_pay_password_info;
        public static final int giveup_modify_password = R.string.giveup_modify_password;
        public static final int giveup_set_password = R.string.giveup_set_password;
        public static final int ic_real_name_detail = R.string.ic_real_name_detail;
        public static final int input_new_pay_password = R.string.input_new_pay_password;
        public static final int input_pay_password = R.string.input_pay_password;
        public static final int input_pay_password_auth_info = R.string.input_pay_password_auth_info;
        public static final int input_pay_password_info = R.string.input_pay_password_info;
        public static final int load_failed = R.string.load_failed;
        public static final int modify_pay_password = R.string.modify_pay_password;
        public static final int modify_pay_password_success = R.string.modify_pay_password_success;
        public static final int my_bank_account = R.string.my_bank_account;
        public static final int my_bank_card = R.string.my_bank_card;
        public static final int not_added = R.string.not_added;
        public static final int opera_timeout = R.string.opera_timeout;
        public static final int pack_up = R.string.pack_up;
        public static final int reinput_pay_password_info = R.string.reinput_pay_password_info;
        public static final int set_pay_password = R.string.set_pay_password;
        public static final int set_pay_password_success = R.string.set_pay_password_success;
        public static final int submit_failed = R.string.submit_failed;
        public static final int tag_should_enable = R.string.tag_should_enable;
        public static final int to_bind = R.string.to_bind;
        public static final int twice_input_not_same = R.string.twice_input_not_same;
        public static final int view = R.string.view;
        public static final int walletsdk_msg_audit_failed = R.string.walletsdk_msg_audit_failed;
        public static final int walletsdk_msg_auditing = R.string.walletsdk_msg_auditing;
        public static final int walletsdk_msg_not_audit = R.string.walletsdk_msg_not_audit;
        public static final int walletsdk_msg_to_bind = R.string.walletsdk_msg_to_bind;
        public static final int walletsdk_trans_record = R.string.walletsdk_trans_record;
    }

    /**
     * Holds only load_failed, the same R.string id that StringResources and string also hold.
     */
    public static final class Strings {
        public static final int load_failed = R.string.load_failed;
    }

    /**
     * Holds four names also in StringResources; its other entries exist only here.
     */
    public static final class string {
        public static final int back = R.string.back;
        public static final int complete = R.string.complete;
        public static final int confrim_pay_dialog_info = R.string.confrim_pay_dialog_info;
        public static final int ic_real_name_detail = R.string.ic_real_name_detail;
        public static final int load_failed = R.string.load_failed;
        public static final int opera_timeout = R.string.opera_timeout;
        public static final int select_bank_card_for_withdraw = R.string.select_bank_card_for_withdraw;
        public static final int select_branch = R.string.select_branch;
        public static final int select_city = R.string.select_city;
        public static final int select_province = R.string.select_province;
        public static final int use_new_bank_card = R.string.use_new_bank_card;
        public static final int walletsdk_auth_dialog_info = R.string.walletsdk_auth_dialog_info;
    }

    /**
     * Shares Alphadialog and dialog with style; RLAnimation exists only here.
     */
    public static final class StyleResources {
        public static final int Alphadialog = R.style.Alphadialog;
        public static final int RLAnimation = R.style.RLAnimation;
        public static final int dialog = R.style.dialog;
    }

    /**
     * DropDownAnimationForPopupWindow, auth_style_red and full_screem_dialog exist only here;
     * Alphadialog and dialog equal their StyleResources twins.
     */
    public static final class style {
        public static final int Alphadialog = R.style.Alphadialog;
        public static final int DropDownAnimationForPopupWindow = R.style.DropDownAnimationForPopupWindow;
        public static final int auth_style_red = R.style.auth_style_red;
        public static final int dialog = R.style.dialog;
        public static final int full_screem_dialog = R.style.full_screem_dialog;
    }

    public static final class Styleable {
        /**
         * The same array object as R's, not a copy, so writing into it changes the array R hands
         * out as well; it lists the attributes read for AutoscaleTextView.
         */
        public static final int[] AutoscaleTextView = R.styleable.AutoscaleTextView;
        /**
         * The index of the minTextSize attribute within that array, used to read the value from a
         * TypedArray obtained with it.
         */
        public static final int AutoscaleTextView_minTextSize = R.styleable.AutoscaleTextView_minTextSize;
    }
}
