package org.ralvoto.messages.transaction;

import android.content.Context;
import android.content.Intent;

/**
 * This class is very similar to SmsReceiver.java. After handling the
 * message, an SMS_RECEIVED_ACTION broadcast is aborted.
 */
public class PrivilegedSmsReceiver extends SmsReceiver {
    /**
     * Only this action is aborted, so receivers of lower priority do not get it.
     */
    final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Handled first, then aborted so the broadcast goes no further.
        handleReceive(context, intent, true);

        String action = intent.getAction();
        if (SMS_RECEIVED_ACTION.equals(action)) {
            abortBroadcast();
        }
    }

}
