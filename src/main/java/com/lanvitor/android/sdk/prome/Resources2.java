/*
 * Holds fixed int resource ids in two nested holders: IdRes for view ids and LayoutRes2 for layout
 * ids. Every value is written out as a decimal number, and nothing in the class computes, reads or
 * checks them. Most fields get their value where they are declared. The prome_ fields that are
 * declared blank are filled in by a static initializer, and so behave differently at class
 * initialization time. PromeConfig takes four LayoutRes2 fields as its default layout ids.
 */
package com.lanvitor.android.sdk.prome;

/**
 * Has no instance state, only the two static nested holders.
 */
public final class Resources2 {

    /**
     * Fields with a literal initializer here are constant variables in the Java sense. They can
     * appear in switch case labels and annotations, and reading one from another class does not
     * initialize IdRes.
     */
    public static final class IdRes {
        /**
         * Each value is exactly the literal written here. Changing a number changes only what this
         * holder yields, and nothing keeps it in step with other ids.
         */
        public static final int action0 = 2131559400;
        public static final int action_bar = 2131558522;
        public static final int action_bar_activity_content = 2131558403;
        public static final int action_bar_container = 2131558521;
        public static final int action_bar_root = 2131558517;
        public static final int action_bar_spinner = 2131558404;
        public static final int action_bar_subtitle = 2131558488;
        public static final int action_bar_title = 2131558487;
        public static final int action_context_bar = 2131558523;
        public static final int action_divider = 2131559404;
        public static final int action_menu_divider = 2131558405;
        public static final int action_menu_presenter = 2131558406;
        public static final int action_mode_bar = 2131558519;
        public static final int action_mode_bar_stub = 2131558518;
        public static final int action_mode_close_button = 2131558489;
        public static final int activity_chooser_view_content = 2131558490;
        public static final int add = 2131558445;
        public static final int alertTitle = 2131558510;
        public static final int always = 2131558473;
        public static final int beginning = 2131558471;
        public static final int bottom = 2131558453;
        public static final int buttonPanel = 2131558497;
        public static final int cancel_action = 2131559401;
        public static final int checkbox = 2131558513;
        public static final int chronometer = 2131559408;
        public static final int collapseActionView = 2131558474;
        public static final int contentPanel = 2131558500;
        public static final int custom = 2131558507;
        public static final int customPanel = 2131558506;
        public static final int decor_content_parent = 2131558520;
        public static final int default_activity_button = 2131558493;
        public static final int disableHome = 2131558433;
        public static final int edit_query = 2131558524;
        public static final int end = 2131558457;
        public static final int end_padder = 2131559417;
        public static final int expand_activities_button = 2131558491;
        public static final int expanded_menu = 2131558512;
        public static final int home = 2131558407;
        public static final int homeAsUp = 2131558434;
        public static final int icon = 2131558495;
        public static final int ifRoom = 2131558475;
        public static final int image = 2131558492;
        public static final int info = 2131559409;
        public static final int line1 = 2131559176;
        public static final int line3 = 2131559415;
        public static final int listMode = 2131558430;
        public static final int list_item = 2131558494;
        public static final int media_actions = 2131559403;
        public static final int middle = 2131558472;
        public static final int multiply = 2131558446;
        public static final int never = 2131558476;
        public static final int none = 2131558435;
        public static final int normal = 2131558431;
        public static final int parentPanel = 2131558499;
        public static final int progress_circular = 2131558410;
        public static final int progress_horizontal = 2131558411;
        /**
         * A blank static final. It takes its value in the static block below, must be assigned
         * there exactly once or the class does not compile, and is not a constant variable, so it
         * cannot be a switch case label.
         */
        public static final int prome_download_background;
        /**
         * Unlike its blank neighbours, prome_download_install has a literal value, so it stays a
         * constant variable. Reading it does not run the static block.
         */
        public static final int prome_download_install = 2131558413;
        public static final int prome_download_notification_hint;
        public static final int prome_download_progress;
        public static final int prome_download_progress_text;
        /**
         * prome_download_title is also assigned where it is declared. Moving it into the static
         * block would stop it from being usable as a case label.
         */
        public static final int prome_download_title = 2131558416;
        public static final int prome_no_space_manager_btn;
        public static final int prome_no_space_retry_btn;
        public static final int prome_upgrade_cancel;
        public static final int prome_upgrade_content;
        public static final int prome_upgrade_force_content;
        public static final int prome_upgrade_now;
        public static final int prome_upgrade_root_view;
        public static final int prome_upgrade_title;
        public static final int prome_wifi_hint_cancel_download;
        public static final int prome_wifi_hint_resume_download;
        public static final int prome_write_permission_cancel;
        public static final int prome_write_permission_setting;
        /**
         * The remaining IdRes fields return to literal initializers.
         */
        public static final int radio = 2131558515;
        public static final int screen = 2131558447;
        public static final int scrollIndicatorDown = 2131558505;
        public static final int scrollIndicatorUp = 2131558501;
        public static final int scrollView = 2131558502;
        public static final int search_badge = 2131558526;
        public static final int search_bar = 2131558525;
        public static final int search_button = 2131558527;
        public static final int search_close_btn = 2131558532;
        public static final int search_edit_frame = 2131558528;
        public static final int search_go_btn = 2131558534;
        public static final int search_mag_icon = 2131558529;
        public static final int search_plate = 2131558530;
        public static final int search_src_text = 2131558531;
        public static final int search_voice_btn = 2131558535;
        public static final int select_dialog_listview = 2131558536;
        public static final int shortcut = 2131558514;
        public static final int showCustom = 2131558436;
        public static final int showHome = 2131558437;
        public static final int showTitle = 2131558438;
        public static final int spacer = 2131558498;
        public static final int split_action_bar = 2131558424;
        public static final int src_atop = 2131558448;
        public static final int src_in = 2131558449;
        public static final int src_over = 2131558450;
        public static final int status_bar_latest_event_content = 2131559402;
        public static final int submenuarrow = 2131558516;
        public static final int submit_area = 2131558533;
        public static final int tabMode = 2131558432;
        public static final int text = 2131559416;
        public static final int text2 = 2131559414;
        public static final int textSpacerNoButtons = 2131558504;
        public static final int time = 2131559358;
        public static final int title = 2131558496;
        public static final int title_template = 2131558509;
        public static final int top = 2131558462;
        public static final int topPanel = 2131558508;
        public static final int up = 2131558428;
        public static final int useLogo = 2131558439;
        public static final int withText = 2131558477;
        public static final int wrap_content = 2131558451;

        static {
            prome_download_background = 2131558412;
            prome_download_notification_hint = 2131559426;
            prome_download_progress = 2131558414;
            prome_download_progress_text = 2131558415;
            prome_no_space_manager_btn = 2131559427;
            prome_no_space_retry_btn = 2131559428;
            prome_upgrade_cancel = 2131558417;
            prome_upgrade_content = 2131558418;
            prome_upgrade_force_content = 2131558419;
            prome_upgrade_now = 2131558420;
            prome_upgrade_root_view = 2131559425;
            prome_upgrade_title = 2131558421;
            prome_wifi_hint_cancel_download = 2131558422;
            prome_wifi_hint_resume_download = 2131558423;
            prome_write_permission_cancel = 2131559429;
            prome_write_permission_setting = 2131559430;
        }
    }
    /**
     * Uses the same scheme as IdRes: literal fields are constant variables, and the blank prome_
     * fields are filled in by its static block.
     */
    public static final class LayoutRes2 {
        /**
         * Reading a literal field like this from another class does not initialize LayoutRes2 and
         * so does not run its static block.
         */
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        public static final int notification_media_action = 2130903282;
        public static final int notification_media_cancel_action = 2130903283;
        public static final int notification_template_big_media = 2130903284;
        public static final int notification_template_big_media_narrow = 2130903286;
        public static final int notification_template_media = 2130903291;
        public static final int notification_template_part_chronometer = 2130903293;
        public static final int notification_template_part_time = 2130903294;
        /**
         * Blank static finals that take their values in the static block below.
         * prome_upgrade_checking_view, prome_upgrade_dialog, prome_download_view and
         * prome_wifi_hint_view become PromeConfig's default layout ids.
         */
        public static final int prome_act_default_upgrade;
        public static final int prome_download_view;
        public static final int prome_no_space_dialog;
        public static final int prome_upgrade_checking_view;
        public static final int prome_upgrade_dialog;
        public static final int prome_wifi_hint_view;
        public static final int prome_write_permission_dialog;
        /**
         * From here the fields go back to literal initializers and are constant variables.
         */
        public static final int select_dialog_item_material = 2130903308;
        public static final int select_dialog_multichoice_material = 2130903309;
        public static final int select_dialog_singlechoice_material = 2130903310;
        public static final int support_simple_spinner_dropdown_item = 2130903316;

        static {
            prome_act_default_upgrade = 2130903301;
            prome_download_view = 2130903302;
            prome_no_space_dialog = 2130903303;
            prome_upgrade_checking_view = 2130903304;
            prome_upgrade_dialog = 2130903305;
            prome_wifi_hint_view = 2130903306;
            prome_write_permission_dialog = 2130903307;
        }
    }
}
