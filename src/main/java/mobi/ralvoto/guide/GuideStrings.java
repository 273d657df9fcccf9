package mobi.ralvoto.guide;

import mobi.ralvoto.res.R;

/**
 * Texts of the guide screens.
 */
public final class GuideStrings {
    public static final int doneLabel = R.string.guide_done;
    public static final int loadingMessage = R.string.guide_loading;
    public static final int firstSectionTitle = R.string.guide_section_upgrade;
    public static final int secondSectionTitle = R.string.guide_section_required;
    public static final int thirdSectionTitle = R.string.guide_section_optional;
    /** Title and summary of the bottom bar when the server has no notice. */
    public static final int c = R.string.guide_notice_default_title;
    public static final int b = R.string.guide_notice_default_summary;
    /** Detail screen while its image loads. */
    public static final int f = R.string.guide_detail_loading;
    /** Actions of an app row: installed, update, install. */
    public static final int h = R.string.guide_action_installed;
    public static final int l = R.string.guide_action_update;
    public static final int e = R.string.guide_action_install;
}
