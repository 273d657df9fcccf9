/*
 * A click only closes the import dialog. The menu listener it keeps is not used, and importKeyList
 * keeps the parsed keys until the next clipboard import clears it.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.widget.ImportKeyringDialog;

final class KeyringImportCancelClickListener implements View.OnClickListener {
    final KeyringMenuItemClickListener menuItemListener;
    final ImportKeyringDialog dialog;

    KeyringImportCancelClickListener(KeyringMenuItemClickListener menuItemListener, ImportKeyringDialog dialog) {
        this.menuItemListener = menuItemListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
