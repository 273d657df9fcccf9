package mobi.ralvoto.res;

/**
 * Default button texts of the ralvoto dialogs.
 */
public final class StringIds {
    public static final int positiveButtonText = R.string.iphone_dlg_btn_ok_str;
    public static final int negativeButtonText = R.string.iphone_dlg_btn_cancel_str;
}
