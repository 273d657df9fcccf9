package org.ralvoto.messages.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.lang.ref.WeakReference;

/**
 * Loads the room's messages for EucMessageActivity (token 1001) off the main thread.
 */
final class EucQueryHandler extends AsyncQueryHandler {
    private WeakReference activity;

    EucQueryHandler(ContentResolver resolver) {
        super(resolver);
    }

    final void setActivity(EucMessageActivity activity) {
        this.activity = new WeakReference(activity);
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        EucMessageActivity target = this.activity == null ? null : (EucMessageActivity) this.activity.get();
        if (target == null || target.isFinishing() || token != 1001) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The adapter takes the cursor over.
        target.mMsgListAdapter.changeCursor(cursor);
        target.dismissLoadDialog();
    }
}
