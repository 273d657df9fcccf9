package org.ralvoto.messages;

import android.content.Context;
import android.os.Handler;

/**
 * The home screen's sync listener; it lives on the main thread and holds the screen and its
 * context.
 */
final class MessageSyncHandler extends Handler implements MessageSyncListener {
    final MessageActivity activity;
    final Context context;

    MessageSyncHandler(MessageActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
