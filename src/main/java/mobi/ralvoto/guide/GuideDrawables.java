package mobi.ralvoto.guide;

import mobi.ralvoto.res.R;

/**
 * Drawables of the guide screens.
 */
public final class GuideDrawables {
    public static final int backgroundDrawable = R.drawable.guide_background;
    public static final int defaultIcon = R.drawable.guide_default_icon;
    /** Loading animation of the detail screen. */
    public static final int c = R.drawable.guide_detail_loading;
    /** Mark of an installed app. */
    public static final int e = R.drawable.guide_action_done;
    /** Arrow of the install or update action. */
    public static final int b = R.drawable.guide_action_arrow;
}
