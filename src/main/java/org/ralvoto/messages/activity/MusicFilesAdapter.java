/*
 * Binds a list of AttachmentInfo music entries to MyLocalFilesListItemView rows for
 * MyLocalMusicFilesActivity. Each row is tagged with its position and bound with the activity's
 * handler and a value that marks it as the first, last or a middle row. MusicFilesHandler later
 * uses that tag to find a row by its position.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.List;

import org.ralvoto.messages.adapter.MyLocalFilesListItemView;
import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages7.R;

public final class MusicFilesAdapter extends BaseAdapter {
    final MyLocalMusicFilesActivity activity;
    private final LayoutInflater inflater;
    private final List items;

    public MusicFilesAdapter(MyLocalMusicFilesActivity myLocalMusicFilesActivity, Context context, List list) {
        this.activity = myLocalMusicFilesActivity;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.my_local_files_listview_item, null);
            TextView textView = (TextView) itemView.findViewById(R.id.name);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so IosLikeConstant.ITEM_TEXT_SIZE is applied
            // as raw pixels.
            textView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            itemView = view;
        }
        // The tag is refreshed on every bind, because MusicFilesHandler compares it with a
        // message's position to find the matching row.
        itemView.setTag(Integer.valueOf(i));
        // The first row is bound with 0, the last with 1 and any other row with 3. In a one-item
        // list the row takes the first-row value.
        if (i == 0) {
            ((MyLocalFilesListItemView) itemView).bindView(this.activity.handler, (AttachmentInfo) this.items.get(i), 0);
        } else if (i == this.items.size() - 1) {
            ((MyLocalFilesListItemView) itemView).bindView(this.activity.handler, (AttachmentInfo) this.items.get(i), 1);
        } else {
            ((MyLocalFilesListItemView) itemView).bindView(this.activity.handler, (AttachmentInfo) this.items.get(i), 3);
        }
        return itemView;
    }
}
