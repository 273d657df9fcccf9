/*
 * Handles messages from the key import service by message.arg1: 1 closes the import dialog and
 * finishes the activity, and 2 closes the dialog and shows any error text from the bundle.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class ImportProgressHandler extends ActivityWeakHandler {
    final ImportFromKeyServerActivity activity;

    /**
     * The first activity goes into a field; the second goes to the WeakHandler base, and
     * handleMessage acts on that one through getObject.
     */
    ImportProgressHandler(ImportFromKeyServerActivity importFromKeyServerActivity, ImportFromKeyServerActivity importFromKeyServerActivity1) {
        super(importFromKeyServerActivity1);
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        ImportFromKeyServerActivity importActivity = (ImportFromKeyServerActivity) getObject();
        // With no activity from getObject the message is dropped before any dialog is touched.
        if (importActivity == null)
            return;
        switch (message.arg1) {
            case 1:
                importActivity.importDialog.dismiss();
                importActivity.finish();
                return;

            case 3:
                if (bundle.containsKey("progress") && bundle.containsKey("max") && !bundle.containsKey("message"))
                    bundle.containsKey("message_id");
                return;

            case 2:
                importActivity.importDialog.dismiss();
                break;

            default:
                return;
        }
        // Only case 2 reaches this point; an error string in the bundle is formatted into
        // em_error_message and shown in a toast, where 0 is Toast.LENGTH_SHORT.
        if (bundle.containsKey("error"))
            Toast.makeText(importActivity, importActivity.getString(R.string.em_error_message, new Object[]{
                    bundle.getString("error")
            }), 0).show();
    }
}
