/*
 * Turns a tap on a search result into a what 10002 message for adapterCallback and then calls
 * cancelSearchBg. position must index searchResultList.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import org.ralvoto.messages.contact.ThreadSummary;

final class KeyringItemClickListener implements AdapterView.OnItemClickListener {
    final MyKeyringActivity activity;

    KeyringItemClickListener(MyKeyringActivity myKeyringActivity) {
        this.activity = myKeyringActivity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ThreadSummary summaryTest = (ThreadSummary)this.activity.searchResultList.get(position);
        Message msg = new Message();
        msg.what = 10002;
        Bundle b = new Bundle();
        // The bundle takes master_key_id from timestamp, key_type from unreadCount and name from
        // address. The 10002 case in KeyringHandlerBase reads master_key_id and name but not
        // key_type.
        b.putLong("master_key_id", summaryTest.timestamp);
        b.putInt("key_type", summaryTest.unreadCount);
        b.putString("name", summaryTest.address);
        msg.setData(b);
        this.activity.adapterCallback.sendMessage(msg);
        this.activity.cancelSearchBg();
    }
}
