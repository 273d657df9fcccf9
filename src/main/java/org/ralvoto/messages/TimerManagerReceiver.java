package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * Maps the "action" extra to handler messages or to package-only rebroadcasts.
 */
public class TimerManagerReceiver extends BroadcastReceiver {

    private final Handler handler;

    public TimerManagerReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getStringExtra("action");

        // Intents with no action extra are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }


        if ("action_secret_sesstion".equals(action)) {
            handler.sendEmptyMessage(1002);
        } else if ("action_delete_file".equals(action)) {
            String filePath = intent.getStringExtra("append");
            // The "append" extra is forwarded as file_path to DeleteFileService, and setPackage
            // keeps the request inside this app.
            Intent deleteRet = new Intent("org.ralvoto.messages.action.DELETE_FILE");
            deleteRet.putExtra("file_path", filePath);
            deleteRet.setPackage(context.getPackageName());
            context.startService(deleteRet);

        } else if ("otr_timer_task_tag".equals(action)) {
            String key = intent.getStringExtra("append");
            // The handler receives the "append" extra as msg.obj under what 1003.
            Message msg = new Message();
            msg.what = 1003;
            msg.obj = key;
            handler.sendMessage(msg);
        } else if ("org.ralvoto.messages.TIMER_ACTION".equals(action)) {

            // A new intent is sent rather than the received one, so its extras are not passed on.
            Intent secretIntent = new Intent("org.ralvoto.messages.TIMER_ACTION");
            secretIntent.setPackage(context.getPackageName());
            context.sendBroadcast(secretIntent);

        }
    }
}
