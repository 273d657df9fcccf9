package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the counts and tips on the tabs of the home screen: unread messages and favorites, the
 * login tip on the "Me" tab and the new-message mark on the communities tab.
 */
final class RalvotoIdReceiver extends BroadcastReceiver {

    RalvotoIdReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("org.ralvoto.messages.RALVOTO_ID_TIPS_ACTION".equals(action)) {
            // 0 means logged in (or not signed up), any other status is an error to point at.
            int status = intent.getIntExtra("status", 0);
            if (MessageActivity.meTabTipsIcon != null) {
                MessageActivity.meTabTipsIcon.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
            }
        } else if ("org.ralvoto.messages7.COUNTS_ACTION".equals(action)) {
            showCount(MessageActivity.messageCountText, intent.getIntExtra("message_count", 0));
        } else if ("org.ralvoto.messages7.FAVORITES_ACTION".equals(action)) {
            showCount(MessageActivity.favoritesCountText, intent.getIntExtra("message_count", 0));
        } else if ("org.ralvoto.user.COUNT_MESSAGE_NEW".equals(action)) {
            if (MessageActivity.communityToastText != null) {
                MessageActivity.communityToastText.setVisibility(View.VISIBLE);
            }
        } else if ("org.ralvoto.user.CLEAR_COUNT_NEW".equals(action)) {
            if (MessageActivity.communityToastText != null) {
                MessageActivity.communityToastText.setVisibility(View.GONE);
            }
        }
    }

    private static void showCount(android.widget.TextView view, int count) {
        if (view == null) {
            return;
        }
        if (count > 0) {
            view.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
