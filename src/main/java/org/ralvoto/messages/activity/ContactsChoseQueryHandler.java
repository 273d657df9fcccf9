/*
 * Hands the result of an asynchronous contacts query to ContactsChoseActivity as its list
 * adapter's cursor.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.database.Cursor;

import org.ralvoto.messages.util.WeakQueryHandler;

final class ContactsChoseQueryHandler extends WeakQueryHandler {
    public ContactsChoseQueryHandler(final ContentResolver cr) {
        super(cr);
    }

    @Override
    protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        // The activity is held weakly; if it is gone, the cursor is not handed to any adapter.
        final ContactsChoseActivity activity = (ContactsChoseActivity) this.getReference();
        if (activity != null) {
            super.onQueryComplete(token, cookie, cursor);
            activity.setAdapter(cursor);
        }
    }

}
