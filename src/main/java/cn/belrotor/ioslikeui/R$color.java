/*
 * Assigns each color resource name a fixed int Android resource ID; callers resolve it through the
 * Resources color lookups, because the int is an identifier and not an ARGB color value, and
 * handing it straight to something like setTextColor compiles but paints whatever color its bits
 * happen to spell.
 */
package cn.belrotor.ioslikeui;

/**
 * The 72 IDs use the 0x7f08 prefix and fill entries 0x00 through 0x47 exactly once;
 * new_status_bar_shadow_color holds entry 0x00 and sms_send_selector the top entry 0x47.
 */
public final class R$color {
    public static final int acc_item_backgrpund = 0x7f08003f;
    public static final int acc_item_line = 0x7f080040;
    /**
     * The names ending in _selector, together with radio_colors, hold the five highest entries
     * 0x43 to 0x47; if any of these IDs refers to a color state list, Resources.getColorStateList
     * keeps its per-state colors, while getColor returns only the list's default color.
     */
    public static final int activity_title_leftright_btn_selector = 0x7f080043;
    public static final int add_contact_data = 0x7f080036;
    public static final int btn_text_color = 0x7f080001;
    public static final int contanct_bg = 0x7f08002f;
    public static final int contanct_search_bg = 0x7f08002e;
    public static final int conversation_bg_bottom = 0x7f080032;
    public static final int conversation_bg_top = 0x7f080031;
    public static final int dialog_btn_press_color = 0x7f080003;
    public static final int dialog_line_color = 0x7f080002;
    /**
     * emsg_send and emsg_send_pressed hold adjacent entries 0x37 and 0x38, as do sms_send and
     * sms_send_pressed at 0x39 and 0x3a; their matching selector names sit at 0x44 and 0x47.
     */
    public static final int emsg_send = 0x7f080037;
    public static final int emsg_send_pressed = 0x7f080038;
    public static final int emsg_send_selector = 0x7f080044;
    public static final int esbg_bottom_selected_color = 0x7f080027;
    public static final int espg_background_color = 0x7f080026;
    public static final int espg_black_color = 0x7f080021;
    public static final int espg_bt_download_color = 0x7f080020;
    public static final int espg_bt_install_color = 0x7f08001f;
    public static final int espg_gray_color = 0x7f080024;
    public static final int espg_green_color = 0x7f080023;
    public static final int espg_item_color = 0x7f080025;
    public static final int espg_red_color = 0x7f080022;
    public static final int ic_emoji_bg_activated = 0x7f08001e;
    public static final int ic_emoji_bg_normal = 0x7f08001d;
    public static final int ios7_bottom_popup_title = 0x7f080005;
    public static final int ios7_dialog_btn_press_color = 0x7f080004;
    public static final int ios_navigation_bar_text_color = 0x7f080006;
    public static final int ios_navigation_bar_text_pressed_color = 0x7f080007;
    public static final int ios_navigation_bar_text_shadow_color = 0x7f080008;
    public static final int ios_navigation_bar_title_color = 0x7f080009;
    public static final int ios_navigation_bar_title_shadow_color = 0x7f08000a;
    public static final int ios_setting_label_color = 0x7f08000b;
    public static final int ios_setting_text_edit_color = 0x7f08000d;
    public static final int ios_setting_text_hint_color = 0x7f08000c;
    public static final int ios_setting_text_shadow_color = 0x7f08000e;
    public static final int lock_password_display_bk_color = 0x7f080019;
    public static final int lock_password_display_input_color = 0x7f08001a;
    public static final int lock_password_focus_color = 0x7f08001c;
    public static final int lock_password_framework_color = 0x7f080017;
    public static final int lock_password_grid_color = 0x7f080018;
    public static final int lock_password_number_color = 0x7f08001b;
    public static final int message_text_link = 0x7f08002a;
    public static final int mms_text_download = 0x7f080033;
    public static final int mms_text_downloading = 0x7f080034;
    public static final int msg_item_indicator_textview = 0x7f08003d;
    public static final int new_status_bar_shadow_color = 0x7f080000;
    /**
     * num_plus (0x41) comes before num_minus (0x42) in value even though num_minus is listed
     * first, since the listing follows the names, not the IDs.
     */
    public static final int num_minus = 0x7f080042;
    public static final int num_plus = 0x7f080041;
    public static final int quickcontact_tab_indicator = 0x7f080030;
    public static final int radio_colors = 0x7f080045;
    public static final int radiobg_press = 0x7f08003e;
    public static final int read_bgcolor = 0x7f08002d;
    public static final int ready_to_send_selector = 0x7f080046;
    public static final int send_button_disable = 0x7f080035;
    public static final int sms_disable_grey = 0x7f08003b;
    public static final int sms_ready_to_send_enable = 0x7f08003c;
    public static final int sms_send = 0x7f080039;
    public static final int sms_send_pressed = 0x7f08003a;
    public static final int sms_send_selector = 0x7f080047;
    public static final int timestamp_color = 0x7f08002b;
    public static final int title_bar_text_color = 0x7f080028;
    public static final int title_bar_title_color = 0x7f080029;
    /**
     * The ui7_ group is contiguous from 0x0f to 0x16: the navigation bar color first, then the two
     * status bar colors at 0x10 and 0x11, then the setting colors through the footer text at 0x16.
     */
    public static final int ui7_navigation_bar_bg_color = 0x7f08000f;
    public static final int ui7_setting_bg_color = 0x7f080012;
    public static final int ui7_setting_bg_line_color = 0x7f080013;
    public static final int ui7_setting_item_bg_color = 0x7f080014;
    public static final int ui7_setting_text_footer_color = 0x7f080016;
    public static final int ui7_setting_title_dec_text_color = 0x7f080015;
    public static final int ui7_status_bar_bg_alpha_color = 0x7f080011;
    public static final int ui7_status_bar_bg_color = 0x7f080010;
    public static final int unread_bgcolor = 0x7f08002c;
}
