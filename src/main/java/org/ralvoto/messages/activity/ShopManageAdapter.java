package org.ralvoto.messages.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.ralvoto.messages.adapter.RalvotoShopManageItem;
import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages7.R;

/**
 * Rows of the shop editor, one per gift, each with its price and remove button.
 */
final class ShopManageAdapter extends BaseAdapter {
    final RalvotoShopManageActivity activity;

    ShopManageAdapter(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return MessageTasks.getEntries().size();
    }

    @Override
    public final Object getItem(int position) {
        return MessageTasks.getEntries().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RalvotoShopManageItem item;
        if (convertView instanceof RalvotoShopManageItem) {
            item = (RalvotoShopManageItem) convertView;
            item.unbind();
        } else {
            item = (RalvotoShopManageItem) activity.inflater.inflate(R.layout.ralvoto_shop_manage_item, parent, false);
        }
        item.bind((GiftInfo) getItem(position), activity.handler);
        return item;
    }
}
