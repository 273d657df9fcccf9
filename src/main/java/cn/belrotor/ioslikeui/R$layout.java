/*
 * Maps each layout resource of the app to the int id Android's resource table gives it, so code
 * can name a layout by field instead of by a raw number. All 268 fields are public static final
 * ints in one unbroken run from 0x7f030000 to 0x7f03010b. Each entry index from 0 to 267 is used
 * exactly once, in increasing order down the file. The values must agree with the compiled
 * resource table, since nothing here is computed at run time.
 */
package cn.belrotor.ioslikeui;

/**
 * Final and holding only static constants, the class is used through its fields and never needs an
 * instance. Each field is a compile-time constant, so javac copies its value into every class that
 * reads it. Changing a value here without recompiling those classes leaves them holding the old
 * id.
 */
public final class R$layout {
	/**
	 * An Android resource id packs a package byte, a type byte and a 16-bit entry index. Here 0x7f
	 * is the app package, 0x03 is the type shared by every field of this class, and 0x0000 is the
	 * entry, so this is layout entry 0.
	 */
	public static final int about_bottom_layout = 0x7f030000;
	public static final int acc_left_item = 0x7f030001;
	public static final int acc_main = 0x7f030002;
	public static final int acc_personal_show_gift_layout = 0x7f030003;
	public static final int acc_presonal_info_layout = 0x7f030004;
	public static final int acc_send_friend_request_activity = 0x7f030005;
	public static final int activity_auto_join_acc = 0x7f030006;
	public static final int activity_burn_pic = 0x7f030007;
	public static final int activity_enhancedpassword_input = 0x7f030008;
	public static final int activity_enhancedpasswordcipher = 0x7f030009;
	public static final int activity_enhancedpasswordpattern = 0x7f03000a;
	/**
	 * Entry indices follow declaration order, not name order. activity_ralvoto_manage_shop gets
	 * 0x0b = 11 and activity_ralvoto_shop gets 0x0c = 12, between activity_enhancedpasswordpattern
	 * (10) and activity_espierid (13).
	 */
	public static final int activity_ralvoto_manage_shop = 0x7f03000b;
	public static final int activity_ralvoto_shop = 0x7f03000c;
	public static final int activity_espierid = 0x7f03000d;
	public static final int activity_files_download = 0x7f03000e;
	public static final int activity_generatekey = 0x7f03000f;
	public static final int activity_guide_bottom = 0x7f030010;
	public static final int activity_guide_title = 0x7f030011;
	public static final int activity_import_from_key_server = 0x7f030012;
	public static final int activity_my_keys_user_id = 0x7f030013;
	public static final int activity_mycloudfiles = 0x7f030014;
	public static final int activity_mylocal_music_files = 0x7f030015;
	public static final int activity_shareapp = 0x7f030016;
	public static final int activity_thanks = 0x7f030017;
	public static final int activity_welcome = 0x7f030018;
	public static final int activty_mycloudfiles_group = 0x7f030019;
	public static final int activty_mylocalfiles_group = 0x7f03001a;
	public static final int activty_mylocatimagefiles_group = 0x7f03001b;
	public static final int all_communities_activity = 0x7f03001c;
	public static final int all_visitor_list_activity = 0x7f03001d;
	public static final int all_visitor_list_item = 0x7f03001e;
	public static final int announcement_dialog = 0x7f03001f;
	public static final int app_hub_item = 0x7f030020;
	/**
	 * audio_attachment_view_landscape and audio_attachment_view_portrait are two separate layouts
	 * with neighbouring entries 0x21 = 33 and 0x22 = 34. A reader must name one of them; no single
	 * field covers both.
	 */
	public static final int audio_attachment_view_landscape = 0x7f030021;
	public static final int audio_attachment_view_portrait = 0x7f030022;
	public static final int center_frame = 0x7f030023;
	public static final int change_cloud_password_activity = 0x7f030024;
	public static final int cloud_group_item = 0x7f030025;
	public static final int cloud_page_item = 0x7f030026;
	public static final int cloud_page_setting = 0x7f030027;
	public static final int comment_action_popup_layout = 0x7f030028;
	public static final int comment_head_layout = 0x7f030029;
	public static final int comment_list_activity = 0x7f03002a;
	public static final int community_group_list_layout = 0x7f03002b;
	public static final int community_group_radiobutton = 0x7f03002c;
	public static final int compose_message_activity = 0x7f03002d;
	public static final int confirm_rate_limit_activity = 0x7f03002e;
	public static final int contact_detail_activity = 0x7f03002f;
	public static final int contact_detail_activity_layout = 0x7f030030;
	public static final int contact_key_layout = 0x7f030031;
	public static final int contact_pubstate_layout = 0x7f030032;
	public static final int contacts_choose_footer_layout = 0x7f030033;
	public static final int contacts_details_layout = 0x7f030034;
	public static final int contacts_item_display = 0x7f030035;
	public static final int contacts_item_display_add = 0x7f030036;
	public static final int contacts_item_display_address = 0x7f030037;
	public static final int contacts_item_display_address_edit = 0x7f030038;
	public static final int contacts_item_display_edit = 0x7f030039;
	public static final int contacts_spinner_item = 0x7f03003a;
	public static final int contacts_tab_layout = 0x7f03003b;
	public static final int conversation_list_activity = 0x7f03003c;
	public static final int conversation_list_item = 0x7f03003d;
	public static final int conversation_list_screen = 0x7f03003e;
	public static final int decrypt_enc_file_activity = 0x7f03003f;
	/**
	 * Names are kept exactly as spelt, for example acc_presonal_info_layout or
	 * delete_thread_dialog_view. Any class that reads a field refers to it by this exact name, so
	 * renaming a field here breaks those references at compile time.
	 */
	public static final int delete_thread_dialog_view = 0x7f030040;
	public static final int dialcode_item = 0x7f030041;
	public static final int dialcode_main = 0x7f030042;
	public static final int edit_slide_activity = 0x7f030043;
	public static final int edit_slide_duration = 0x7f030044;
	public static final int emoji_keyboard = 0x7f030045;
	public static final int emoji_layout_acitivity = 0x7f030046;
	public static final int emoji_list_item = 0x7f030047;
	public static final int emoji_main = 0x7f030048;
	public static final int emoji_page = 0x7f030049;
	public static final int ems_img_layout_view = 0x7f03004a;
	public static final int ems_layout_view = 0x7f03004b;
	/**
	 * ralvoto_ad_view takes 0x4c = 76, directly after ems_layout_view at 0x4b = 75 and ahead of
	 * euc_create_acc_activity at 0x4f = 79. The numbers, not the alphabet, fix each position.
	 */
	public static final int ralvoto_ad_view = 0x7f03004c;
	public static final int ralvoto_shop_item = 0x7f03004d;
	public static final int ralvoto_shop_manage_item = 0x7f03004e;
	public static final int euc_create_acc_activity = 0x7f03004f;
	public static final int euc_ems_layout_view = 0x7f030050;
	public static final int euc_global_village_activity = 0x7f030051;
	public static final int euc_global_village_list_item = 0x7f030052;
	public static final int euc_global_village_other_item = 0x7f030053;
	public static final int euc_message_activity = 0x7f030054;
	public static final int euc_message_list_item_recv = 0x7f030055;
	public static final int euc_message_list_item_send = 0x7f030056;
	public static final int euc_messgae_main = 0x7f030057;
	public static final int euc_mms_layout_local_view = 0x7f030058;
	public static final int euc_mms_layout_offline_image_view = 0x7f030059;
	public static final int euc_mms_layout_view = 0x7f03005a;
	public static final int euc_mms_voice_recive_layout = 0x7f03005b;
	public static final int euc_mms_voice_send_layout = 0x7f03005c;
	public static final int euc_private_chat = 0x7f03005d;
	public static final int euc_private_message_list_item_recv = 0x7f03005e;
	public static final int euc_private_message_list_item_send = 0x7f03005f;
	public static final int euc_receiver_or_sent_gifts_activity = 0x7f030060;
	public static final int euc_receiver_or_sent_gifts_item = 0x7f030061;
	public static final int euc_revelation = 0x7f030062;
	public static final int euc_user_info_access_acc_item = 0x7f030063;
	public static final int euc_user_info_update_file_item = 0x7f030064;
	public static final int favorite_activity = 0x7f030065;
	public static final int favorite_list_item = 0x7f030066;
	public static final int file_property_activity = 0x7f030067;
	public static final int file_property_item = 0x7f030068;
	public static final int file_size_dialog = 0x7f030069;
	public static final int file_title_setting_layout = 0x7f03006a;
	public static final int files_bottom = 0x7f03006b;
	public static final int fm_contacts_item_display = 0x7f03006c;
	public static final int fm_contacts_item_display_add = 0x7f03006d;
	public static final int fm_contacts_item_display_address = 0x7f03006e;
	public static final int fm_contacts_item_display_address_edit = 0x7f03006f;
	public static final int fm_contacts_item_display_edit = 0x7f030070;
	public static final int fm_crop_layout = 0x7f030071;
	public static final int fm_record_edit_text_layout = 0x7f030072;
	public static final int fm_search_list_head_view = 0x7f030073;
	public static final int footer_layout = 0x7f030074;
	public static final int guide_detail_view = 0x7f030075;
	public static final int guide_download_notification_layout = 0x7f030076;
	public static final int guide_info_item = 0x7f030077;
	public static final int guide_info_title_item = 0x7f030078;
	/**
	 * guide_rotation_load_dialog (0x79 = 121), otr_rotation_load_dialog (0xc7 = 199) and
	 * rotation_load_dialog (0xde = 222) are three distinct layouts with three distinct ids despite
	 * the shared name ending.
	 */
	public static final int guide_rotation_load_dialog = 0x7f030079;
	public static final int guide_uesr_guide_main = 0x7f03007a;
	public static final int icon_list_item = 0x7f03007b;
	public static final int image_attachment_view_landscape = 0x7f03007c;
	public static final int image_attachment_view_portrait = 0x7f03007d;
	public static final int import_key_item = 0x7f03007e;
	public static final int import_keyring_dialog = 0x7f03007f;
	public static final int import_keys_view_bottom = 0x7f030080;
	/**
	 * 0x81 = 129, the entry after iphone-free ids end at import_keys_view_bottom (0x80 = 128). The
	 * low byte passes 0x7f into 0x80 here with no special meaning; only the type byte 0x03 marks
	 * the resource as a layout.
	 */
	public static final int ios_abs_setting_activity = 0x7f030081;
	public static final int ios_like_bottom_popup_menu_item = 0x7f030082;
	public static final int ios_like_navigation_bar = 0x7f030083;
	public static final int iphone_alert_dlg = 0x7f030084;
	public static final int iphone_alert_dlg_item = 0x7f030085;
	public static final int iphone_dlg = 0x7f030086;
	public static final int iphone_dlg_ex = 0x7f030087;
	public static final int iphone_dlg_ex_licence = 0x7f030088;
	public static final int iphone_dlg_licence = 0x7f030089;
	public static final int iphone_dlg_message = 0x7f03008a;
	public static final int iphone_dlg_middle_noicon_view = 0x7f03008b;
	public static final int iphone_dlg_middle_noicon_view_licence = 0x7f03008c;
	public static final int iphone_dlg_middle_view = 0x7f03008d;
	public static final int iphone_dlg_middle_view_licence = 0x7f03008e;
	public static final int iphone_progressbar_style = 0x7f03008f;
	public static final int keyserver_layout = 0x7f030090;
	public static final int lable_view = 0x7f030091;
	public static final int left_frame = 0x7f030092;
	public static final int list_container_descliption = 0x7f030093;
	public static final int list_container_header = 0x7f030094;
	public static final int list_container_listview = 0x7f030095;
	public static final int list_container_title_icon_design = 0x7f030096;
	public static final int list_key = 0x7f030097;
	public static final int list_section = 0x7f030098;
	public static final int load_view_layout = 0x7f030099;
	public static final int local_community_choose_acitivity = 0x7f03009a;
	public static final int local_community_choose_list_item = 0x7f03009b;
	/**
	 * main (0x9c = 156) and main_activity (0x9d = 157) are different layouts. Passing one where
	 * the other is meant inflates the wrong view tree without any compile error, since both are
	 * plain ints.
	 */
	public static final int main = 0x7f03009c;
	public static final int main_activity = 0x7f03009d;
	public static final int me_page_setting = 0x7f03009e;
	public static final int message_list_item_notice = 0x7f03009f;
	public static final int message_list_item_recv = 0x7f0300a0;
	public static final int message_list_item_send = 0x7f0300a1;
	public static final int messagelist_head = 0x7f0300a2;
	public static final int mms_downloading_view = 0x7f0300a3;
	public static final int mms_layout_local_view = 0x7f0300a4;
	public static final int mms_layout_view = 0x7f0300a5;
	public static final int mms_voice_recive_layout = 0x7f0300a6;
	public static final int mms_voice_send_layout = 0x7f0300a7;
	public static final int more_page_item = 0x7f0300a8;
	public static final int more_page_layout = 0x7f0300a9;
	public static final int msg_control_bar_layout = 0x7f0300aa;
	public static final int my_files_activity = 0x7f0300ab;
	public static final int my_files_listview_item = 0x7f0300ac;
	public static final int my_key_detail_activity_layout = 0x7f0300ad;
	public static final int my_key_item_display = 0x7f0300ae;
	public static final int my_key_item_display_add = 0x7f0300af;
	public static final int my_key_item_display_address = 0x7f0300b0;
	public static final int my_key_item_display_address_edit = 0x7f0300b1;
	public static final int my_key_item_display_edit = 0x7f0300b2;
	public static final int my_keyring_layout = 0x7f0300b3;
	public static final int my_local_files_listview_item = 0x7f0300b4;
	public static final int my_local_imagefiles_listview_item = 0x7f0300b5;
	public static final int my_number_view = 0x7f0300b6;
	public static final int my_toast_layout = 0x7f0300b7;
	public static final int mycloud_download_notification_layout = 0x7f0300b8;
	public static final int mycloud_offline_item = 0x7f0300b9;
	public static final int mydownload_app_hub_item = 0x7f0300ba;
	public static final int mykeyring_bottom = 0x7f0300bb;
	public static final int mykeys_view_bottom = 0x7f0300bc;
	public static final int nav_radiogroup_item = 0x7f0300bd;
	public static final int navigation_contacts_item = 0x7f0300be;
	public static final int navigation_title_bar = 0x7f0300bf;
	public static final int navigation_title_contacts_bar = 0x7f0300c0;
	public static final int new_status_bar = 0x7f0300c1;
	public static final int number_input_dialog = 0x7f0300c2;
	public static final int online_group_phote_gridview = 0x7f0300c3;
	public static final int online_group_phote_gridview_item = 0x7f0300c4;
	public static final int onlinephoto_choose_activity = 0x7f0300c5;
	public static final int otr_rec_auth_dialog = 0x7f0300c6;
	public static final int otr_rotation_load_dialog = 0x7f0300c7;
	public static final int otr_send_auth_dialog = 0x7f0300c8;
	public static final int otr_send_dialog_item = 0x7f0300c9;
	public static final int personal_info_setting = 0x7f0300ca;
	public static final int pgp_key_list_item = 0x7f0300cb;
	public static final int pgp_key_search_list_item = 0x7f0300cc;
	public static final int playing_audio_info = 0x7f0300cd;
	public static final int preson_info_display = 0x7f0300ce;
	public static final int preson_info_edit = 0x7f0300cf;
	public static final int presonal_info_layout = 0x7f0300d0;
	public static final int pull_refresh_listview_layout = 0x7f0300d1;
	public static final int push_msg_row = 0x7f0300d2;
	public static final int recipient_filter_item = 0x7f0300d3;
	public static final int recipient_first_view = 0x7f0300d4;
	public static final int recipient_view = 0x7f0300d5;
	public static final int recipients_editor = 0x7f0300d6;
	public static final int recipients_layout = 0x7f0300d7;
	public static final int revelation_item_audio = 0x7f0300d8;
	public static final int revelation_item_long_lat = 0x7f0300d9;
	public static final int revelation_item_long_lat_top = 0x7f0300da;
	public static final int revelation_item_text = 0x7f0300db;
	public static final int revelation_item_top_text = 0x7f0300dc;
	public static final int revelation_list_item = 0x7f0300dd;
	public static final int rotation_load_dialog = 0x7f0300de;
	public static final int scrollover_listview = 0x7f0300df;
	public static final int search_activity = 0x7f0300e0;
	public static final int search_list_item = 0x7f0300e1;
	public static final int section_list_item = 0x7f0300e2;
	public static final int seekbar_style = 0x7f0300e3;
	public static final int set_passcode_twelve_key_entry = 0x7f0300e4;
	/**
	 * The setting_line fields run from 0xe5 = 229 through setting_line_header at 0xef = 239,
	 * eleven consecutive entries.
	 */
	public static final int setting_line = 0x7f0300e5;
	public static final int setting_line_body_image = 0x7f0300e6;
	public static final int setting_line_body_seekbar = 0x7f0300e7;
	public static final int setting_line_body_spring = 0x7f0300e8;
	public static final int setting_line_body_text = 0x7f0300e9;
	public static final int setting_line_divider_fill_parent = 0x7f0300ea;
	public static final int setting_line_divider_short = 0x7f0300eb;
	public static final int setting_line_footer_label = 0x7f0300ec;
	public static final int setting_line_footer_text = 0x7f0300ed;
	public static final int setting_line_footer_toggle = 0x7f0300ee;
	public static final int setting_line_header = 0x7f0300ef;
	public static final int setting_otr_layout = 0x7f0300f0;
	public static final int setting_silent_message_layout = 0x7f0300f1;
	public static final int settings_delete_list = 0x7f0300f2;
	public static final int settings_head_layout = 0x7f0300f3;
	public static final int settings_restore = 0x7f0300f4;
	public static final int settings_restore_list = 0x7f0300f5;
	public static final int share_item = 0x7f0300f6;
	public static final int show_image_activity = 0x7f0300f7;
	public static final int show_image_list_item = 0x7f0300f8;
	public static final int silent_secret_list_item = 0x7f0300f9;
	public static final int sim_list = 0x7f0300fa;
	public static final int slideshow = 0x7f0300fb;
	public static final int slideshow_attachment_view_landscape = 0x7f0300fc;
	public static final int slideshow_attachment_view_portrait = 0x7f0300fd;
	public static final int smiley_menu_item = 0x7f0300fe;
	/**
	 * tab is 0xff = 255 and tab_indicator is 0x100 = 256. The entry index is 16 bits wide, so it
	 * carries into its upper byte while the type byte stays 0x03, giving 0x7f030100.
	 */
	public static final int tab = 0x7f0300ff;
	public static final int tab_indicator = 0x7f030100;
	public static final int text_input_dialog = 0x7f030101;
	public static final int text_input_dialog_for_price = 0x7f030102;
	public static final int tip_2btn_dialog = 0x7f030103;
	public static final int video_attachment_view_landscape = 0x7f030104;
	public static final int video_attachment_view_portrait = 0x7f030105;
	public static final int view_file_impression = 0x7f030106;
	public static final int view_import_key_list_entry = 0x7f030107;
	public static final int wheel_select_item_view = 0x7f030108;
	public static final int widget_drawable_span = 0x7f030109;
	public static final int xlistview_footer = 0x7f03010a;
	/**
	 * 0x10b = 267 is the last entry index, so the table holds 268 layouts with no gaps. Because
	 * the run is contiguous, the values have to be kept in step with the resource table as a
	 * whole, not edited one at a time.
	 */
	public static final int xlistview_header = 0x7f03010b;
}
