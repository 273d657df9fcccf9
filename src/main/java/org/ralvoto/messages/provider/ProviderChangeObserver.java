/*
 * Content observer that asks the SmsMmsManager singleton to resync messages each time the watched
 * URI reports a change; callbacks run on the handler passed in.
 */
package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public final class ProviderChangeObserver extends ContentObserver {
    private final Context context;
    private final SmsMmsManager store;

    public ProviderChangeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.store = SmsMmsManager.getInstance(this.context);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.store.syncMessages();
    }
}
