/*
 * Receives send-result broadcasts, copies the current result code into the intent, and hands the
 * intent to the handler with an 800 ms delay. While enabled is false, broadcasts are dropped.
 */
package org.ralvoto.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;

public class SendSmsReceiver extends BroadcastReceiver {
    static SendSmsReceiver instance;

    public static boolean enabled = true;
    Context context;

    private final ReceiverHandler handler = new SendSmsHandler(this, this);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("sms", "2 SendSmsReceiver onReceive...action=" + intent.getAction());
        this.context = context;
        if (enabled) {

            // The result code is only readable during onReceive, not when the delayed dispatch runs.
            intent.putExtra("result", this.getResultCode());
            Message msg = handler.obtainMessage();
            msg.obj = intent;
            handler.sendMessageDelayed(msg, 800L);
        }
    }

    protected final void dispatchToService(final Context context, final Intent intent) {
        // Below API 19 the intent goes to SmsLowReceiverService, and from 19 on to
        // SmsReceiverService. Both are started through SmsReceiver.startReceiverService.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setClass(context, SmsLowReceiverService.class);
        } else {
            intent.setClass(context, SmsReceiverService.class);
        }
        SmsReceiver.startReceiverService(context, intent);
    }
}
