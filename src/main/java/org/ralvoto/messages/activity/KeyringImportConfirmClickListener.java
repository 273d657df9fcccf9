/*
 * Reaches MyKeyringActivity through KeyringMenuItemClickListener and then its
 * KeyringMenuClickListener, its only route to the activity. importKeyList was filled by the menu
 * item listener just before this dialog was shown.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.widget.ImportKeyringDialog;

final class KeyringImportConfirmClickListener implements View.OnClickListener {
    final KeyringMenuItemClickListener menuItemListener;
    final ImportKeyringDialog dialog;

    KeyringImportConfirmClickListener(KeyringMenuItemClickListener menuItemListener, ImportKeyringDialog dialog) {
        this.menuItemListener = menuItemListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        // Confirming starts the import service for the parsed keys, then closes the dialog.
        MyKeyringActivity.startImportService(this.menuItemListener.menuListener.activity);
        this.dialog.dismiss();
    }
}
