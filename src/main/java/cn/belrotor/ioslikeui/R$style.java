/*
 * Maps each style resource to its int id, all sharing type byte 0x0c. The 41 fields cover every
 * entry index from 0x00 to 0x28 exactly once, but they are declared out of numeric order.
 */
package cn.belrotor.ioslikeui;

/**
 * Only static compile-time constants live here. Readers get each value copied in by javac, so a
 * changed id needs those readers recompiled.
 */
public final class R$style {

	/**
	 * Entry 0x07 = 7; AppTheme below follows as entry 8.
	 */
	public static final int AppBaseTheme = 0x7f0c0007;

	/** Application theme. */
	public static final int AppTheme = 0x7f0c0008;

	public static final int TextAppearance = 0x7f0c000e;

	/**
	 * Underscores stand for the dots of a style name, so TextAppearance_SearchResult names the
	 * child of TextAppearance. It takes entry 0x0f, right after its parent's 0x0e.
	 */
	public static final int TextAppearance_SearchResult = 0x7f0c000f;

	public static final int TextAppearance_SearchResult_Title = 0x7f0c0010;
	
	public static final int TextAppearance_SearchResult_Subtitle = 0x7f0c0011;
	
	public static final int addButtonStyle = 0x7f0c0024;

	public static final int add_text_content = 0x7f0c001e;

	public static final int add_text_ringgroup = 0x7f0c0021;

	public static final int alert_custom_dialog = 0x7f0c000d;

	public static final int appcenter_text_style = 0x7f0c001b;

	public static final int auto_join_acc_style = 0x7f0c0028;

	public static final int contact_list_item_char = 0x7f0c0025;

	public static final int contact_list_item_name_text = 0x7f0c0026;

	public static final int contact_list_item_number_text = 0x7f0c0027;

	public static final int custom_dialog = 0x7f0c0004;

	public static final int edit_main_del_btn = 0x7f0c0022;

	public static final int linearlayout_display_style = 0x7f0c001f;

	public static final int listViewStyle = 0x7f0c0017;

	public static final int main_theme = 0x7f0c0018;

	public static final int myNumberTextStyle = 0x7f0c0016;

	public static final int my_key_display_style = 0x7f0c0020;

	public static final int newMsgButtonStyle = 0x7f0c0015;

	public static final int otr_dialog_theme = 0x7f0c0019;

	public static final int radioButton = 0x7f0c0014;

	public static final int theme_end = 0x7f0c0023;

	public static final int theme_start = 0x7f0c001a;

	public static final int titleLayoutStyle = 0x7f0c000a;

	public static final int titleTextStyle = 0x7f0c000b;

	public static final int title_btn_style = 0x7f0c0012;
	
	public static final int title_btn_style_no_bold = 0x7f0c0013;
	
	public static final int vertical_divide_line = 0x7f0c001c;

	public static final int vertical_divide_line_horizontal = 0x7f0c001d;

	/**
	 * WorkspaceIcon holds entry 0 although it is declared near the end. Finding a style's position
	 * means reading its value, not its line.
	 */
	public static final int WorkspaceIcon = 0x7f0c0000;

	public static final int WorkspaceIcon_Portrait = 0x7f0c0001;

	public static final int Theme_Transparent = 0x7f0c0009;

	public static final int IPhoneAlertDialogWindowAnim = 0x7f0c0003 ;
	
	public static final int IPhoneDialogLicense = 0x7f0c000c ;
	
	public static final int IPhoneDialogIoslikeUi = 0x7f0c0002 ;
	
	/**
	 * R$layout also has a field named rotation_load_dialog, with value 0x7f0300de. The different
	 * type bytes, 0x0c here and 0x03 there, keep the two ids distinct.
	 */
	public static final int rotation_load_dialog = 0x7f0c0005 ;
	
	public static final int mystyle = 0x7f0c0006;
}
