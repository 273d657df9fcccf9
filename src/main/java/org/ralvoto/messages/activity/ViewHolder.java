package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's views for reuse by ImageGroupAdapter.
 * Cached child views of one grid cell, stored as the cell's tag.
 */
public final class ViewHolder {
    public ViewHolder(MyLocalImageGroupFilesActivity activity) {
        this.activity = activity;
    }

    public ViewHolder() {
        this.activity = null;
    }

    public ImageView iconView;
    public TextView titleView;
    public TextView countView;
    
    final MyLocalImageGroupFilesActivity activity;

	public ImageView imageView;
	public ImageView videoIcon;
	public TextView checkBox;
	View maskView;
}
