/*
 * Handles a tap on a community list item. It resolves the item from the adapter of the selected
 * tab, and if the item is a ChatMessage it shows a loading dialog and has MucJoiner join from that
 * message.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;

import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages7.R;

final class CommunityItemClickListener implements AdapterView.OnItemClickListener {
    final AllCommunitiesActivity activity;

    CommunityItemClickListener(AllCommunitiesActivity allCommunitiesActivity) {
        this.activity = allCommunitiesActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // listAdapters is indexed by selectedIndex, so the row is looked up in the adapter for
        // that index. Taps on null items or on items of any other type do nothing.
        Object item = ((GlobalVillageAdapter) this.activity.listAdapters.get(this.activity.selectedIndex)).getItem(i);
        if (item != null && (item instanceof ChatMessage)) {
            ChatMessage chatMessage = (ChatMessage) item;
            this.activity.mDialogDelete.show(this.activity.context.getString(R.string.appdownload_loading));
            new MucJoiner(this.activity).loginFromInfo(chatMessage);
        }
    }
}
