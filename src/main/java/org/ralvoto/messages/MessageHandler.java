package org.ralvoto.messages;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.Conversation;

/**
 * The app's main-thread handler: 1001 schedules the periodic timer (sent once after start),
 * 1002 ends the secret mode when its session timer runs out, 1003 removes the OTR messages of
 * the address in obj when their lifetime is over, 1004 hands a delayed room announcement on.
 */
final class MessageHandler extends Handler {
    /** secret_type bit of OTR messages. */
    private static final int OTR_TYPE = 0x8;

    private final MmsApp app;

    MessageHandler(MmsApp app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                app.scheduleTimer();
                break;
            case 1002:
                if (Conversation.isSecretMode()) {
                    Conversation.setSecretMode(false, app);
                }
                break;
            case 1003: {
                String address = (String) msg.obj;
                if (TextUtils.isEmpty(address)) {
                    break;
                }
                int count = app.getContentResolver().delete(EmessageContract.CONTENT_URI,
                        "address = ? AND (secret_type & " + OTR_TYPE + ") != 0",
                        new String[] { Conversation.encryptAddress(address) });
                if (DebugLog.enabled) DebugLog.log("MmsApp", "otr messages expired: " + count);
                break;
            }
            case 1004:
                app.handleXmppMessage(msg.getData());
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
