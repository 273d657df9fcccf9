package org.ralvoto.about;

import mobi.ralvoto.res.R;

/** 
 * String resource ids used by the about dialogs.
 */
public final class AppResources {
	public static final int toastMessage = R.string.toast_message;
	public static final int positiveLabel = R.string.positive_label;
	public static final int negativeLabel = R.string.negative_label;
	public static final int titleRes = R.string.title;
}
