package cn.belrotor.ioslikeui;

import android.content.res.Resources;

/**
 * Sizes of the iOS-like screens in pixels. Each is given in design units (a 2x, 640 wide
 * design) and scaled once to the device the same way DisplayUtil.scaleToScreen does.
 */
public final class IosLikeConstant {

    /** Height of the navigation bar. */
    public static final int TITLE_BAR_HEIGHT = scale(88);
    /** Text size of a settings row. */
    public static final int ITEM_TEXT_SIZE = scale(32);
    /** Text size of the description and title lines around a list of rows. */
    public static final int ITEM_TITLE_DESC_TEXT_SIZE = scale(26);
    /** Left margin of rows, titles and descriptions. */
    public static final int ITEM_LEFT_MARGIN = scale(30);
    /** Gap above each list of rows. */
    public static final int ITEM_TOP_MARGIN = scale(40);
    /** Gap between a title line and its list. */
    public static final int ITEM_TITLE_MARGIN = scale(14);

    private IosLikeConstant() {
    }

    private static int scale(int design) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int dp = (int) (design / 2.0f + 0.5f);
        return (int) (dp * density + 0.5f);
    }
}
