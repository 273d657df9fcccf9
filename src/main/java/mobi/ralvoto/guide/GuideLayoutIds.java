/*
 * Layout resource ids for the guide screen, the detail screen, the loading dialog and the two
 * app-list row types built by AppListAdapter.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.res.R;

public final class GuideLayoutIds {
    /**
     * Set from a numeric literal when the class loads, not from R.
     */
    public static final int singleId;

    public static final int guideLayout = R.layout.guide_main;
    public static final int detailLayout = R.layout.guide_detail;
    public static final int loadingDialog = R.layout.guide_loading_dialog;
    /** Section header row of the app list. */
    public static final int d = R.layout.guide_list_header;
    /** App row of the app list. */
    public static final int c = R.layout.guide_list_item;

    static {
        singleId = 2131492869;
    }
}
