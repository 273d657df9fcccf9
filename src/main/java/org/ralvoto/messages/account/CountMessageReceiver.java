/*
 * Handles "org.ralvoto.user.COUNT_MESSAGE" broadcasts by branching on "new_message_chat". Value 0
 * concerns a private chat thread: with a zero count it adds tabs for the thread, otherwise it
 * refreshes the thread's unread state. Value 4 applies a nickname change in the current room.
 * Other actions and values are ignored.
 */
package org.ralvoto.messages.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * A broadcast receiver which is responsible for updating the UI when a new message comes.
 *
 */
final class CountMessageReceiver extends BroadcastReceiver {

    final AccActivity activity;

    CountMessageReceiver(AccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("org.ralvoto.user.COUNT_MESSAGE".equals(action)) {
            // A missing count defaults to 0, which sends the broadcast down the new-tab path
            // below.
            int count = intent.getIntExtra("message_count", 0);

            switch (intent.getIntExtra("new_message_chat", -1)) {
            case 0:
                long threadId = intent.getLongExtra("thread_id", -1L);

                // -1 is the default when no thread id is given, and then nothing is done.
                if (threadId != -1L) {
                    if (count == 0) {
                        // The room id is concatenated into the SQL text, while the thread id is
                        // bound as a parameter. For example, thread 42 in room 5 gives "_id = ?
                        // AND room_id = 5" with the argument "42".
                        String whereClause = "_id = ? AND room_id = " + activity.current_room_id;
                        String[] clause = { String.valueOf(threadId) };
                        ArrayList chatList = AccActivity.queryPrivateChats(activity, whereClause, clause);

                        // Only a matching chat updates the tabs, refreshes the current tab and
                        // shows the detail view of the last page.
                        if (chatList.size() > 0) {
                            AccActivity.updateTabs(activity, chatList, true);
                            activity.refreshTabs(activity.currentTab);
                            activity.pages.get(
                                    activity.pages.size() - 1).getDetailView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.refreshUnReadStatus(threadId);
                    }

                }

                break;
            case 4:
                String targetEucId = intent.getStringExtra("targetEucId");

                // Acts only for the current room. The new hash is taken from the cached hash for
                // the new nickname, stored for the occupant, and shown as a user-change event.
                if (activity.eucId.equals(targetEucId)) {
                    String newNickname = intent.getStringExtra("newNickname");
                    String accHash = XmppUtils.getCachedHash(activity.eucId, newNickname);

                    activity.eucDBManager.updateOccupantIdByEucId(accHash, newNickname);
                    AccActivity.updateOccupant(activity, R.string.em_gc_event_user_change, newNickname);
                }

                break;
            default:
                break;
            }
        }
    }
}
