/*
 * Holds resource ids for the guide, detail, list-row and loading-dialog views. The activities and
 * AppListAdapter read them for findViewById and color lookups, and every value is fixed when the
 * class loads.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.res.R;

public final class GuideIds {
    /**
     * These three are set from numeric literals in the static block rather than from generated R
     * constants, so they stay correct only while the resource table keeps those ids.
     */
    public static final int firstId;
    /**
     * AppListAdapter passes secondId to getColor for an enabled action button and thirdId for a
     * disabled one.
     */
    public static final int secondId;
    public static final int thirdId;

    /** Views of the guide screen. */
    public static final int listId = R.id.guide_list;
    public static final int versionId = R.id.guide_version;
    public static final int skipId = R.id.guide_skip;
    public static final int percentId = R.id.guide_percent;
    public static final int subtitleId = R.id.guide_subtitle;
    public static final int bottomLayoutId = R.id.guide_bottom_layout;
    public static final int startButtonId = R.id.guide_start_button;
    public static final int dialogButtonId = R.id.guide_dialog_button;
    public static final int bottomContainerId = R.id.guide_bottom_container;
    public static final int imageId = R.id.guide_notice_image;
    public static final int subtitleId2 = R.id.guide_notice_summary;
    public static final int titleId = R.id.guide_notice_title;

    /** Views of the detail screen. */
    public static final int containerId = R.id.guide_detail_container;
    public static final int detailTitleId = R.id.guide_detail_title;
    public static final int animationId = R.id.guide_detail_animation;
    public static final int iconId = R.id.guide_detail_icon;

    /** Views of the app list rows. */
    public static final int y = R.id.guide_header_text;
    public static final int m = R.id.guide_app_icon;
    public static final int D = R.id.guide_app_title;
    public static final int x = R.id.guide_app_description;
    public static final int A = R.id.guide_app_percent;
    public static final int B = R.id.guide_app_action;
    public static final int v = R.id.guide_app_item;

    /** Views of the loading dialog. */
    public static final int loadingText = R.id.guide_loading_text;
    public static final int loadingImage = R.id.guide_loading_image;
    public static final int loadingLayout = R.id.guide_loading_layout;

    static {
        firstId = 2131230753;
        secondId = 2131230752;
        thirdId = 2131230751;
    }
}
