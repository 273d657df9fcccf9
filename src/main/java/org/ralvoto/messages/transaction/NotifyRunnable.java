package org.ralvoto.messages.transaction;

import android.content.Context;

/**
 * Rebuilds the new-message notification off the caller's thread.
 */
final class NotifyRunnable implements Runnable {
    final Context context;
    final boolean isNew;
    final boolean isInit;

    NotifyRunnable(Context context, boolean isNew, boolean isInit) {
        this.context = context;
        this.isNew = isNew;
        this.isInit = isInit;
    }

    public void run() {
        MessagingNotification.updateNewMessageIndicator(this.context, this.isNew, this.isInit);
    }
}
