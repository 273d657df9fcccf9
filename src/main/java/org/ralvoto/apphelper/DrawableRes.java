/*
 * Holds drawable resource ids for the image-loading placeholder and the icon shown on the footer
 * row.
 */
package org.ralvoto.apphelper;

public final class DrawableRes {
	public final static int loadingPlaceholder = R.drawable.loading_place_holder;
	public final static int emptyIcon = R.drawable.empty_icon;
}
