package org.ralvoto.apphelper;

/**
 * Texts of the app hub list and its download buttons.
 */
public final class StringIds {
	public final static int footerTitle = R.string.apphelp_hub_app_more;
	public final static int downloadingButtonText = R.string.appdownload_loading;
	public final static int pausedButtonText = R.string.appdownload_paused;
}
