/*
 * Holds shared string and integer constants for status values, a download path, key names and type
 * codes used across the package. Every field is public and static, and the class has no behaviour
 * of its own.
 */
package mobi.ralvoto.guide.net;

/**
 * Constants.
 */
public final class GuideConstants {

    // Status
    public static String STATUS_ERROR = "error";
    public static String STATUS_OK = "ok";
    public static String STATUS_KEEP = "keep";
    public static String PATH_DOWNLOAD = "/download";
    public static int CODE_ZERO = 0;
    public static int CODE_ONE = 1;
    public static int CODE_TWO = 2;
    public static int CODE_THREE = 3;

    // Keys
    public static String KEY_APK_URL = "url_APK";
    public static String KEY_APK_PACKAGE = "pkg_APK";
    public static String KEY_APK_NAME = "name_APK";
    public static String KEY_MAIN_CLASS = "main_cls";
    public static String KEY_ICON_URL = "url_icon";
    public static String KEY_SELF_UPGRADE = "upgrade_my_self";
    public static String KEY_DETAIL_ICON = "detail_icon_key";

    public static String TYPE_ONE = "1";
    public static String TYPE_TWO = "2";
    public static String TYPE_THREE = "3";
}
