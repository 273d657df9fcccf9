/*
 * Content observer whose onChange reloads the given adapter through refresh; the handler passed to
 * the superclass decides which thread delivers onChange.
 */
package org.ralvoto.messages.activity;

import android.database.ContentObserver;
import android.os.Handler;

final class AppHubObserver extends ContentObserver {
    final AppHubAdapter adapter;

    AppHubObserver(AppHubAdapter adapter, Handler handler) {
        super(handler);
        this.adapter = adapter;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        adapter.refresh();
    }
}
