package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached child views of one grid cell, stored as the cell's tag.
 */
public final class ViewHolder {
	public ImageView imageView;
	public ImageView videoIcon;
	public TextView checkBox;
	View maskView;
}
