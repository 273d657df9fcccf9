package org.ralvoto.messages.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's views for reuse by ImageGroupAdapter.
 */
public final class ViewHolder {
    public ViewHolder(MyLocalImageGroupFilesActivity activity) {
        this.activity = activity;
    }

    public ImageView iconView;
    public TextView titleView;
    public TextView countView;
    
    final MyLocalImageGroupFilesActivity activity;
}
