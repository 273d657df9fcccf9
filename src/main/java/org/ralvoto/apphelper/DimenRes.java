/*
 * Holds the dimension resource ids that the hub item views use for the full title, the compact
 * title and the description text sizes.
 */
package org.ralvoto.apphelper;

public final class DimenRes {
	public final static int descTextSize = R.dimen.app_hub_item_desc_text_size;
	public final static int compactTextSize = R.dimen.app_hub_item_compact_text_size;
	public final static int titleTextSize = R.dimen.app_hub_item_title_text_size;
}
