/*
 * Caches a grid cell's icon so a recycled cell skips findViewById.
 */
package org.ralvoto.messages.activity;

import android.widget.ImageView;

public final class AvatarViewHolder {
	public ImageView icon;
}
