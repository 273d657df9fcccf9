package org.ralvoto.messages.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.ralvoto.messages.adapter.RalvotoShopItem;
import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages7.R;

/**
 * Grid of the loaded shop gifts; each cell can present its gift to the occupant of the screen.
 */
final class ShopAdapter extends BaseAdapter {
    final RalvotoShopActivity activity;

    ShopAdapter(RalvotoShopActivity activity) {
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
        RalvotoShopItem item;
        if (convertView instanceof RalvotoShopItem) {
            item = (RalvotoShopItem) convertView;
            item.unbind();
        } else {
            item = (RalvotoShopItem) activity.inflater.inflate(R.layout.ralvoto_shop_item, parent, false);
        }
        item.bind((GiftInfo) getItem(position), activity.occupantInfo);
        return item;
    }
}
