/*
 * Gives each array resource name a fixed int Android resource ID that code passes to Resources
 * array lookups such as getStringArray, getIntArray or obtainTypedArray; the class holds only
 * constants, so there is no state to share and no call order to keep.
 */
package cn.belrotor.ioslikeui;

/**
 * The 56 IDs share the 0x7f0b prefix and cover every entry from 0x00 to 0x37 exactly once, but
 * they are listed by name rather than by value: share_contents on the last line holds entry 0x00,
 * while em_acc_age_limit near the top holds 0x37, the largest.
 */
public final class R$array {
    /**
     * Each field is a static final int with a constant initializer, so Java copies the literal
     * into every class that reads it when that class is compiled; changing a value here does not
     * reach callers until they are recompiled, and the constants may serve as switch case labels.
     */
    public static final int chargesoundsettings = 0x7f0b0020;
    public static final int default_smiley_names = 0x7f0b0008;
    public static final int default_smiley_texts = 0x7f0b0007;
    public static final int em_acc_age_limit = 0x7f0b0037;
    public static final int em_acc_def_announcment_for_local_commnuity = 0x7f0b000d;
    public static final int em_acc_desc_deleted_comment = 0x7f0b000c;
    public static final int em_acc_desc_shielded_comment = 0x7f0b000b;
    public static final int em_acc_language = 0x7f0b0009;
    public static final int em_acc_language_code = 0x7f0b000a;
    public static final int em_acc_language_number = 0x7f0b000e;
    public static final int em_gc_person_sex_options = 0x7f0b0036;
    public static final int em_prefEntries_vibrateWhen = 0x7f0b0034;
    public static final int em_select_dialog_items = 0x7f0b0033;
    public static final int em_week = 0x7f0b0035;
    /**
     * The emoji arrays are numbered people 0x01, nature 0x02, objects 0x03, places 0x04, symbols
     * 0x05 and smiley 0x06, an order unrelated to the alphabetical listing.
     */
    public static final int emoji_nature = 0x7f0b0002;
    public static final int emoji_objects = 0x7f0b0003;
    public static final int emoji_people = 0x7f0b0001;
    public static final int emoji_places = 0x7f0b0004;
    public static final int emoji_smiley = 0x7f0b0006;
    public static final int emoji_symbols = 0x7f0b0005;
    public static final int mykeyrings = 0x7f0b002d;
    public static final int not_in_contacts_option = 0x7f0b002f;
    public static final int pgp_delete_file_option = 0x7f0b002e;
    public static final int settings_about = 0x7f0b0010;
    public static final int settings_coin = 0x7f0b0030;
    public static final int settings_coin_buy = 0x7f0b0031;
    public static final int settings_download_from_ecloud = 0x7f0b0022;
    public static final int settings_eMessage = 0x7f0b0016;
    public static final int settings_emoji_alter = 0x7f0b001f;
    public static final int settings_end = 0x7f0b0032;
    public static final int settings_ralvoto_general_options = 0x7f0b0023;
    public static final int settings_ralvoto_id = 0x7f0b0018;
    public static final int settings_ralvoto_recommend = 0x7f0b001a;
    public static final int settings_main_top = 0x7f0b000f;
    public static final int settings_my_number = 0x7f0b0019;
    public static final int settings_night_silent = 0x7f0b0012;
    public static final int settings_other = 0x7f0b001e;
    /**
     * The private_messages entries form one block from 0x25 to 0x2c: setting 0x25, open 0x26,
     * silent 0x27, bunAfterReading 0x28, secret message 0x29, PGP 0x2a, OTR 0x2b, followed by the
     * secret message password option at 0x2c.
     */
    public static final int settings_private_messages_OTREncryptedConversation_option = 0x7f0b002b;
    public static final int settings_private_messages_PGPEncryptedMessage_option = 0x7f0b002a;
    public static final int settings_private_messages_bunAfterReading_option = 0x7f0b0028;
    public static final int settings_private_messages_open = 0x7f0b0026;
    public static final int settings_private_messages_secret_message_option = 0x7f0b0029;
    public static final int settings_private_messages_setting = 0x7f0b0025;
    public static final int settings_private_messages_silent_option = 0x7f0b0027;
    public static final int settings_receive_online_files = 0x7f0b0017;
    public static final int settings_rename = 0x7f0b0021;
    public static final int settings_secret_message_password_option = 0x7f0b002c;
    public static final int settings_send_os_sms = 0x7f0b001c;
    public static final int settings_send_read_receipts = 0x7f0b001b;
    public static final int settings_show_hidden_files = 0x7f0b0024;
    public static final int settings_show_subject = 0x7f0b001d;
    public static final int settings_sms = 0x7f0b0011;
    public static final int settings_sms_emoji = 0x7f0b0014;
    public static final int settings_sms_full_version = 0x7f0b0015;
    public static final int settings_sms_t9 = 0x7f0b0013;
    public static final int share_contents = 0x7f0b0000;
}
