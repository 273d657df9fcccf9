/*
 * Re-reads the SMS me id on each received broadcast and stores it in the owning MePageActivity,
 * refreshing that page when an id is present.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.MessageUtils2;

final class AccountChangeReceiver extends BroadcastReceiver {
    final MePageActivity activity;

    AccountChangeReceiver(MePageActivity mePageActivity) {
        super();
        activity = mePageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long id = MessageUtils2.getSmsMeId(context);
        activity.smsMeId = id;
        // A value of -1 is still stored, but it skips the change hook and the view refresh.
        if (id != -1L) {
            MePageActivity.onSmsMeIdChanged(activity);
            activity.refreshViews();
        }
    }
}
