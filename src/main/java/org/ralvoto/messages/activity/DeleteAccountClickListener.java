/*
 * Handles the account action dialog. A row with the delete item id deletes the activity's account
 * through an AccDeleteManager, whose callback closes the activity; other rows do nothing.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.ralvoto.messages.acc.util.AccDeleteManager;

final class DeleteAccountClickListener implements android.content.DialogInterface.OnClickListener {
    final CreateAccActivity activity;

    DeleteAccountClickListener(CreateAccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int j) {
        ListView listview = ((AlertDialog)dialoginterface).getListView();
        long l = listview.getItemIdAtPosition(j);
        if (l == 2131166760L)
        {
            // The manager and its callback are created together once and reused, so later picks
            // attach the same callback again.
            if (activity.deleteManager == null)
            {
                activity.deleteManager = new AccDeleteManager(activity);
                activity.avatarHelper = new DeleteAccountCallback(this);
            }
            activity.deleteManager.setCallback(activity.avatarHelper);
            activity.deleteManager.deleteAccount(activity.accountInfo);
        }
    }
}
