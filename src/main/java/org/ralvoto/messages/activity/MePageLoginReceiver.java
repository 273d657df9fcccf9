/*
 * Broadcast receiver that, for any intent it gets, reads MessageUtils2.getSmsMeId and asks the
 * settings screen to refresh its UI only when that ID is not -1.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.MessageUtils2;

final class MePageLoginReceiver extends BroadcastReceiver {

    final MePageSettingActivity activity;

    MePageLoginReceiver(MePageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Long smsMeId = MessageUtils2.getSmsMeId(context);
        // The Long is unboxed for this comparison, so -1 is the one value that skips the refresh.
        if (smsMeId != -1)
            activity.refresUI();
    }
}
