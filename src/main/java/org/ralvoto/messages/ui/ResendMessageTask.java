package org.ralvoto.messages.ui;

import android.net.Uri;

import org.ralvoto.messages.provider.MessageStore;

/**
 * Last step of a resend: the failed message, now loaded into the editor, leaves the list.
 */
final class ResendMessageTask implements Runnable {
    final ComposeMessageActivity activity;
    final Uri uri;
    final MessageItem item;

    ResendMessageTask(final ComposeMessageActivity activity, final Uri uri, final MessageItem item) {
        this.activity = activity;
        this.uri = uri;
        this.item = item;
    }

    @Override
    public final void run() {
        MessageStore.getInstance(this.activity.appContext).deleteMessage((int) this.item.id);
        this.activity.getContentResolver().notifyChange(this.uri, null);
    }
}
