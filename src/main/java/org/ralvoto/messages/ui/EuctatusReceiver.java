/*
 * Listens for the chat service's status broadcasts and closes the chat screen, with a toast, when
 * a lost-connection status arrives.
 */
package org.ralvoto.messages.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EuctatusReceiver extends BroadcastReceiver {

    final EucMessageActivity activity;

    public EuctatusReceiver(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent.getAction().equals("xmpp_receiver_broadcast")) {
            // Types 14 and 15 end the screen. A missing type reads as 0 and is ignored.
            switch (intent.getIntExtra("xmpp_type", 0)) {
                case 14:
                case 15:
                    EucMessageActivity.notifyConnectionLost(activity, context);
                    break;
                default:
                    break;
            }
        }
    }

}
