package org.ralvoto.apphelper;

/**
 * Ids of the views of the app hub rows (app_hub_item and download_row layouts).
 */
public final class ViewIds {
	public final static int titleText = R.id.app_title;
	public final static int iconImage = R.id.app_icon;
	public final static int descText = R.id.app_desc;
	public final static int downButton = R.id.download_button;
	public final static int progressBar = R.id.progressbar;
}
