package org.ralvoto.messages.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.ralvoto.messages.adapter.MyFilesListItemView;
import org.ralvoto.messages7.R;

/**
 * Rows of the file browser: the folders and files of its current folder.
 */
final class FileListAdapter extends BaseAdapter {
    final MyFilesActivity activity;
    private final LayoutInflater inflater;

    FileListAdapter(MyFilesActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.activity.fileItems == null ? 0 : this.activity.fileItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.fileItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View itemView = view != null ? view : this.inflater.inflate(R.layout.my_files_listview_item, null);
        // The row finds its position through the tag when it or its check image is tapped.
        itemView.setTag(Integer.valueOf(position));
        ((MyFilesListItemView) itemView).bindView(this.activity.fileHelper, this.activity.fileItems.get(position));
        return itemView;
    }
}
