/*
 * Handles results from the key search service by message.arg1. On 1 it closes the search dialog,
 * replaces the activity's keys list and server keyword from the bundle, re-enables searching and
 * refreshes the list. On 2 it closes the dialog, reports that no key was found and shows any error
 * text.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

import org.ralvoto.messages7.R;

final class ImportSearchHandler extends ActivityWeakHandler {
    final ImportFromKeyServerActivity activity;

    ImportSearchHandler(ImportFromKeyServerActivity importFromKeyServerActivity, ImportFromKeyServerActivity importFromKeyServerActivity1) {
        super(importFromKeyServerActivity1);
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        ImportFromKeyServerActivity importActivity = (ImportFromKeyServerActivity) getObject();
        // With no activity from getObject the message is dropped.
        if (importActivity == null)
            return;
        switch (message.arg1) {
            default:
                return;

            case 1:
                importActivity.queryDialog.dismiss();
                // The list is replaced, not merged, so earlier results and their selections are
                // discarded.
                importActivity.keys = (ArrayList) bundle.getSerializable("import_keys_list");
                // ImportSelectedClickListener later passes serverKeyword to importKeys, so it
                // stays paired with this result list.
                importActivity.serverKeyword = bundle.getString("server");
                // SearchClickListener disabled the button when the search began.
                importActivity.searchButton.setEnabled(true);
                // A null server value is treated as no key found; the list is refreshed, now empty.
                if (importActivity.serverKeyword == null) {
                    importActivity.keyAdapter.notifyDataSetChanged();
                    Toast.makeText(activity.getApplicationContext(), importActivity.getResources().getString(R.string.em_no_key_find), 0).show();
                    return;
                } else {
                    importActivity.keyAdapter.notifyDataSetChanged();
                    return;
                }

            case 3:
                if (bundle.containsKey("progress") && bundle.containsKey("max") && !bundle.containsKey("message"))
                    bundle.containsKey("message_id");
                return;

            // On failure the button is also re-enabled, and the switch then breaks to the shared
            // error-toast check below.
            case 2:
                importActivity.queryDialog.dismiss();
                importActivity.searchButton.setEnabled(true);
                Toast.makeText(activity.getApplicationContext(), importActivity.getResources().getString(R.string.em_no_key_find), 0).show();
                break;
        }
        // Only case 2 breaks out to here; cases 1 and 3 return earlier.
        if (bundle.containsKey("error"))
            Toast.makeText(importActivity, importActivity.getString(R.string.em_error_message, new Object[]{
                    bundle.getString("error")
            }), 0).show();
    }
}
