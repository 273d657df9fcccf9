/*
 * Maps the chosen dialog row to an export call. The row's item id is compared with two resource
 * ids, and each match calls exportKey with its own code and then dismisses the dialog.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages7.R;

final class KeyDetailDialogClickListener implements DialogInterface.OnClickListener {
    final MyKeyDetailActivity activity;

    KeyDetailDialogClickListener(MyKeyDetailActivity myKeyDetailActivity) {
        this.activity = myKeyDetailActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // getItemIdAtPosition returns the adapter's id for the tapped row. An id that matches
        // neither resource leaves the dialog open and exports nothing.
        long id = ((AlertDialog)dialog).getListView().getItemIdAtPosition(which);
        if (id == R.id.em_dialog_key_detail_export_text_id) {
            this.activity.exportKey(554106881);
            dialog.dismiss();
        } else if (id == R.id.em_dialog_key_detail_export_encrypt_id) {
            this.activity.exportKey(554106882);
            dialog.dismiss();
        }
    }
}
