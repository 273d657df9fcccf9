package org.ralvoto.messages.activity;

import android.provider.ContactsContract;
import android.view.View;

/**
 * "Search all": reads the e-mail addresses of all contacts (query 10004); the query handler then
 * looks their keys up on the key server.
 */
final class SearchAllClickListener implements View.OnClickListener {
    final MyKeyringActivity activity;

    SearchAllClickListener(MyKeyringActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.queryHandler.cancelOperation(10004);
        // Columns 1 and 2 are the contact id and the address, as loadContactKeywords reads them.
        activity.queryHandler.startQuery(10004, null, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { "_id", "contact_id", "data1" }, null, null, null);
    }
}
