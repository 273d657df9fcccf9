package mobi.ralvoto.res;

/**
 * Texts of the licence prompts.
 */
public final class DialogStringIds {
    public static final int confirmText = R.string.license_confirm;
    public static final int cancelText = R.string.license_cancel;
    public static final int clearText = R.string.license_clear;
    public static final int noticeTitle = R.string.license_notice_title;
    public static final int noticeMessage = R.string.license_notice_message;
    public static final int noticeButtonText = R.string.license_notice_button;
    public static final int expiryTitle = R.string.license_expiry_title;
    public static final int expiryMessage = R.string.license_expiry_message;
    public static final int afterTitle = R.string.license_after_title;
    public static final int afterMessage = R.string.license_after_message;
}
