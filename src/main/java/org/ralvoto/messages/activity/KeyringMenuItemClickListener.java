/*
 * Acts on the chosen keyring menu row, matched by item id: one row opens
 * ImportFromKeyServerActivity, one opens GenerateKeyActivity, and one imports key text from the
 * clipboard. For the clipboard row, the text is turned into bytes and importKeyList is refilled
 * through importKeyBytes. If any entry was parsed, an ImportKeyringDialog is shown with confirm
 * and cancel listeners. Every handled row dismisses the menu, and an unmatched id leaves it open.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.Toast;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.widget.ImportKeyringDialog;
import org.ralvoto.messages.widget.UserIdListAdapter;
import org.ralvoto.messages7.R;

final class KeyringMenuItemClickListener implements DialogInterface.OnClickListener {
    final KeyringMenuClickListener menuListener;

    KeyringMenuItemClickListener(KeyringMenuClickListener keyringMenuClickListener) {
        this.menuListener = keyringMenuClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        long id = ((AlertDialog)dialog).getListView().getItemIdAtPosition(which);
        Intent intent;
        if (id == R.id.em_dialog_pgp_action_bar_import_keyring_from_key_server_id) {
            intent = new Intent(this.menuListener.activity, ImportFromKeyServerActivity.class);
            this.menuListener.activity.startActivity(intent);
            dialog.dismiss();
        } else if (id == R.id.em_dialog_pgp_action_bar_create_keyring_id) {
            this.menuListener.activity.startActivity(new Intent(this.menuListener.activity, GenerateKeyActivity.class));
            dialog.dismiss();
        } else if (id == R.id.em_dialog_pgp_action_bar_import_keyring_id) {
            // Only the clipboard's text is read here. If there is no text, the invalid-key toast
            // is shown and nothing is parsed.
            ClipboardManager clipboard = (ClipboardManager)this.menuListener.activity.getSystemService("clipboard");
            CharSequence clipboardContent = clipboard.getText();
            if (clipboardContent == null) {
                Toast.makeText(this.menuListener.activity, R.string.em_toast_pgp_import_key_invalid, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            // getBytes() encodes with the platform default charset.
            byte[] exportKeyBytes =clipboardContent.toString().getBytes();
            // The list is cleared before parsing, so the size check and the dialog cover only this
            // clipboard's keys, not keys left over from an earlier import.
            this.menuListener.activity.importKeyList.clear();
            MyKeyringActivity.importKeyBytes(this.menuListener.activity, exportKeyBytes);
            if (this.menuListener.activity.importKeyList.size() == 0) {
                Toast.makeText(this.menuListener.activity, R.string.em_toast_pgp_import_key_invalid, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            ImportKeyringDialog showKeyDialog = new ImportKeyringDialog(this.menuListener.activity.context);
            // Only the first parsed entry's user ids are shown, even when importKeyList holds
            // several entries.
            showKeyDialog.showUserIds(new UserIdListAdapter(this.menuListener.activity.context, (ImportKeysListEntry)this.menuListener.activity.importKeyList.get(0)), new KeyringImportConfirmClickListener(this, showKeyDialog), new KeyringImportCancelClickListener(this, showKeyDialog));
            dialog.dismiss();
        }
    }
}
