/*
 * Plain holder pairing a user name with an avatar bitmap.
 */
package org.ralvoto.messages.acc.model;

import android.graphics.Bitmap;

public final class AvatarInfo {
	/** user name */
	public String name;

	/** avatar */
	public Bitmap avatar;
}
