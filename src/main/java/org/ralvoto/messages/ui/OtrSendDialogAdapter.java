/*
 * Feeds a list dialog in which each row shows an item's text, a selected or unselected marker and
 * a bottom view. items must hold ActivityHolder objects, and getView reads them by position.
 * getItem returns null and getItemId returns 0, so callers work with getItems instead. Row views
 * are reused through a MessageViewHolder stored as the view's tag.
 */
package org.ralvoto.messages.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ralvoto.messages7.R;

public final class OtrSendDialogAdapter extends BaseAdapter {
    final ComposeMessageActivity activity;
    public LayoutInflater inflater;
    List items;

    public final List getItems() {
        return items;
    }

    public OtrSendDialogAdapter(ComposeMessageActivity activity, List list) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = list;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(final int n) {
        return null;
    }

    public final long getItemId(final int n) {
        return 0L;
    }

    public final View getView(final int n, View view, final ViewGroup viewGroup) {
        final ActivityHolder activityHolder = (ActivityHolder) items.get(n);
        MessageViewHolder messageViewHolder;
        // Only a newly inflated row looks up its child views; recycled rows take them from the
        // tag. For that reason every field set below is set again on each bind.
        if (view == null) {
            view = this.inflater.inflate(R.layout.otr_send_dialog_item, null);
            messageViewHolder = new MessageViewHolder(activity);
            messageViewHolder.dateView = (TextView) view.findViewById(R.id.name_itemText);
            messageViewHolder.nameView = (TextView) view.findViewById(R.id.select_itemText);
            messageViewHolder.container = (LinearLayout) view.findViewById(R.id.share_item_ll);
            messageViewHolder.bodyView = (TextView) view.findViewById(R.id.bottom_item);
            view.setTag(messageViewHolder);
        } else {
            messageViewHolder = (MessageViewHolder) view.getTag();
        }
        messageViewHolder.container.setBackgroundResource(android.R.color.white);
        messageViewHolder.dateView.setText(activityHolder.getText());
        // The flag picks share_select or unselect as the marker background.
        if (activityHolder.getFlag()) {
            messageViewHolder.nameView.setBackgroundDrawable(this.activity.appContext.getResources().getDrawable(R.drawable.share_select));
        } else {
            messageViewHolder.nameView.setBackgroundDrawable(this.activity.appContext.getResources().getDrawable(R.drawable.unselect));
        }
        // 8 and 0 are View.GONE and View.VISIBLE. With three items, row 2 hides bottom_item and
        // rows 0 and 1 show it.
        if (n == this.items.size() - 1) {
            messageViewHolder.bodyView.setVisibility(8);
        } else {
            messageViewHolder.bodyView.setVisibility(0);
        }
        return view;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
