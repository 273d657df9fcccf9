package org.ralvoto.messages.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RalvotoStatusReceiver extends BroadcastReceiver {
    final ComposeMessageActivity activity;

    RalvotoStatusReceiver(final ComposeMessageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(final Context context, final Intent intent) {
        if ("org.ralvoto.REFRES_UI_ACTION".equals(intent.getAction())
                && "esperid_status".equals(intent.getStringExtra("type"))) {
            // Status 0 means online; any other value, or a missing extra, defaults to 0 and so
            // reads as online.
            activity.loggedIn = intent.getIntExtra("status", 0) == 0;
            activity.updateSendButtonState();
        }
    }
}
