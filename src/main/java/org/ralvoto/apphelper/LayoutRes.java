/*
 * Holds layout resource ids; the adapter inflates appHubItem for every list row.
 */
package org.ralvoto.apphelper;

public final class LayoutRes {
	public final static int appHubItem = R.layout.app_hub_item;
	public final static int downloadItem = R.layout.download_row;
}
