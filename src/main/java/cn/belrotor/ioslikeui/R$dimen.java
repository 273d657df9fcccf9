/*
 * Assigns each dimension resource name a fixed int Android resource ID; code reads the real size
 * through Resources.getDimension, getDimensionPixelSize or getDimensionPixelOffset, which apply
 * the device density, so these ints are identifiers and never pixel or dp amounts themselves.
 */
package cn.belrotor.ioslikeui;

/**
 * The 101 IDs carry the 0x7f09 prefix and fill entries 0x00 through 0x64 once each; the listing is
 * by name, so neighbouring values can be far apart on the page, as with status_bar_height at 0x00
 * and half_status_bar_height at 0x01.
 */
public final class R$dimen {
    /**
     * The lookup call decides rounding: a size that scales to 10.6 px comes back as 10.6 from
     * getDimension, 11 from getDimensionPixelSize and 10 from getDimensionPixelOffset, so pick the
     * call that matches how the size is used.
     */
    public static final int a_z_text_size = 0x7f090048;
    public static final int activity_horizontal_margin = 0x7f090022;
    public static final int activity_title_size = 0x7f090021;
    public static final int all_community_radiobutton_width = 0x7f090056;
    public static final int app_hub_item_desc_text_size = 0x7f090017;
    public static final int app_hub_item_title_only_text_size = 0x7f090015;
    public static final int app_hub_item_title_text_size = 0x7f090016;
    public static final int appcenter_text_clear_size = 0x7f090039;
    public static final int btn_padding = 0x7f090023;
    public static final int calllog_top_photo_height = 0x7f09003b;
    public static final int calllog_top_photo_width = 0x7f09003a;
    public static final int comment_action_img_width = 0x7f090057;
    public static final int comment_action_select_text_size = 0x7f090058;
    public static final int comment_content_text_size = 0x7f090059;
    public static final int comment_file_text_size = 0x7f09005c;
    public static final int comment_nickname_text_size = 0x7f09005a;
    public static final int comment_time_text_size = 0x7f09005b;
    public static final int conversation_item_content_text_size = 0x7f09002d;
    /**
     * The conversation_item_ sizes take entries 0x2a to 0x2d in the order delete button width,
     * time text, from text and content text, with conversation_list_item_height apart at 0x30.
     */
    public static final int conversation_item_del_btn_width = 0x7f09002a;
    public static final int conversation_item_from_text_size = 0x7f09002c;
    public static final int conversation_item_time_text_size = 0x7f09002b;
    public static final int conversation_list_item_height = 0x7f090030;
    public static final int dialog_textsize = 0x7f090044;
    public static final int dp_choose_bitmap_height = 0x7f09005e;
    public static final int dp_choose_bitmap_width = 0x7f09005d;
    public static final int dp_list_bitmap_height = 0x7f090060;
    public static final int dp_list_bitmap_width = 0x7f09005f;
    public static final int dp_message_item_image_height = 0x7f090063;
    /**
     * The emoji_gridview_ group holds 0x18 to 0x1b, in value order icon size, column width,
     * vertical spacing and horizontal spacing.
     */
    public static final int emoji_gridview_column_width = 0x7f090019;
    public static final int emoji_gridview_horizontal_spacing = 0x7f09001b;
    public static final int emoji_gridview_icon_size = 0x7f090018;
    public static final int emoji_gridview_vertical_spacing = 0x7f09001a;
    public static final int espg_icon_paddingLeft = 0x7f090020;
    public static final int espg_textview_big_big_size = 0x7f09001c;
    public static final int espg_textview_big_size = 0x7f09001d;
    public static final int espg_textview_size = 0x7f09001e;
    public static final int espg_textview_small_size = 0x7f09001f;
    public static final int ralvoto_browser_promot_msg_height = 0x7f090003;
    public static final int file_download_btn_margin_lr = 0x7f09003f;
    public static final int file_download_cancel_margin_top = 0x7f090040;
    public static final int file_download_pause_margin_top = 0x7f090042;
    public static final int file_download_prog_margin_lr = 0x7f090041;
    public static final int file_download_progtv_margin_top = 0x7f090043;
    public static final int file_impression_margin_top = 0x7f09003d;
    public static final int file_impression_tv_padding_lr = 0x7f09003e;
    public static final int gift_icon_size = 0x7f090062;
    public static final int guide_activity_item_margin_left = 0x7f09003c;
    public static final int half_status_bar_height = 0x7f090001;
    public static final int host_tab_height = 0x7f090038;
    public static final int icon_paddingTop = 0x7f090004;
    public static final int img_btn_widt = 0x7f09002e;
    public static final int ios_activity_reture_btn_title_size = 0x7f09000b;
    public static final int ios_activity_title_size = 0x7f09000a;
    public static final int ios_container_descliption_size = 0x7f09000d;
    public static final int ios_container_header_size = 0x7f09000c;
    public static final int ios_list_line_body_text_size = 0x7f09000f;
    public static final int ios_list_line_header_text_size = 0x7f09000e;
    public static final int ios_setting_line_custom_margin_left = 0x7f090008;
    public static final int ios_setting_line_custom_margin_right = 0x7f090009;
    public static final int iphone_dlg_promot_btn_size = 0x7f090002;
    public static final int list_item_height = 0x7f090049;
    public static final int listview_bottom_padding = 0x7f090061;
    public static final int listview_item_height = 0x7f090005;
    public static final int mms_download_text_size = 0x7f090035;
    public static final int mms_text_size = 0x7f090033;
    public static final int msg_control_bar_icon_size = 0x7f09004d;
    public static final int msg_control_bar_view_margin = 0x7f09004c;
    public static final int msg_control_bar_view_size = 0x7f09004b;
    public static final int msg_form_left_margin = 0x7f090047;
    /**
     * The landscape maximum width holds the highest entry, 0x64, while its portrait counterpart
     * sits at 0x34, so the two are unrelated in value despite being listed together.
     */
    public static final int msg_list_item_content_maxwidth_landscape = 0x7f090064;
    public static final int msg_list_item_content_maxwidth_portrait = 0x7f090034;
    public static final int msg_list_item_files_detail_layout_height = 0x7f090046;
    public static final int msg_list_item_files_detail_text_size = 0x7f090045;
    public static final int msg_list_item_time_text_size = 0x7f090036;
    public static final int my_file_list_item_height = 0x7f090031;
    public static final int pattern_dimen = 0x7f09004a;
    /**
     * The three pulldown_ sizes are consecutive, headerview height at 0x25, move deviation at 0x26
     * and auto incremental at 0x27, though the listing puts auto incremental first.
     */
    public static final int pulldown_auto_incremental = 0x7f090027;
    public static final int pulldown_headerview_height = 0x7f090025;
    public static final int pulldown_move_deviation = 0x7f090026;
    /**
     * rdo0 through rdo7 take eight consecutive entries 0x4e to 0x55 in index order, so rdo0 + n
     * equals rdoN for n from 0 to 7; for example rdo0 + 3 gives 0x7f090051, which is rdo3, and any
     * indexing built on that sum depends on these values staying consecutive.
     */
    public static final int rdo0 = 0x7f09004e;
    public static final int rdo1 = 0x7f09004f;
    public static final int rdo2 = 0x7f090050;
    public static final int rdo3 = 0x7f090051;
    public static final int rdo4 = 0x7f090052;
    public static final int rdo5 = 0x7f090053;
    public static final int rdo6 = 0x7f090054;
    public static final int rdo7 = 0x7f090055;
    public static final int right_drawable_btn_margin_right = 0x7f090007;
    public static final int right_drawable_btn_width = 0x7f090006;
    public static final int rotate_edit_img_margin_left = 0x7f090032;
    public static final int search_text_size = 0x7f090037;
    public static final int setting_line_drawable_padding = 0x7f090012;
    public static final int setting_line_footer_margin_right = 0x7f090011;
    public static final int setting_line_header_margin_left = 0x7f090010;
    public static final int setting_line_padding_h = 0x7f090013;
    public static final int setting_line_padding_v = 0x7f090014;
    public static final int star_btn_widt = 0x7f09002f;
    public static final int status_bar_height = 0x7f090000;
    /**
     * title_btn_style_text_size (0x24), width (0x28) and height (0x29) are not contiguous, because
     * the pulldown entries 0x25 to 0x27 fall between them.
     */
    public static final int title_btn_style_height = 0x7f090029;
    public static final int title_btn_style_text_size = 0x7f090024;
    public static final int title_btn_style_width = 0x7f090028;
}
