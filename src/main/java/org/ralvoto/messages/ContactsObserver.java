package org.ralvoto.messages;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the chat room table; each change refreshes the unread broadcast on the app's worker
 * thread.
 */
final class ContactsObserver extends ContentObserver {
    final MmsApp app;

    ContactsObserver(MmsApp app, Handler handler) {
        super(handler);
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        app.workerExecutor.execute(new ServiceRestartTask(this));
    }
}
