/*
 * Handles the import service's outcome by arg1. For 1, it closes importDialog, may make the first
 * imported key the default, and posts what 10001 so the key list is queried again. For 2, it
 * closes the dialog and shows an invalid-key toast.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class KeyringImportHandler extends KeyringHandlerBase {
    final MyKeyringActivity activity;

    KeyringImportHandler(MyKeyringActivity myKeyringActivity, MyKeyringActivity context) {
        super(context);
        this.activity = myKeyringActivity;
    }

    public final void handleMessage(Message msg) {
        MyKeyringActivity activity = (MyKeyringActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 1:
                    activity.importDialog.dismiss();
                    // The first entry becomes the default only when the default id is 0 and that
                    // entry is a secret key; with any other default set, nothing changes.
                    // importKeyList must hold at least one entry here for get(0).
                    if (MessageUtils2.getDefaultMasterKeyId(activity) == 0 && ((ImportKeysListEntry)this.activity.importKeyList.get(0)).isSecretKey()) {
                        MessageUtils2.setDefaultMasterKeyId(activity, ((ImportKeysListEntry)activity.importKeyList.get(0)).getKeyId());
                    }
                    Message adpterMessage = new Message();
                    adpterMessage.what = 10001;
                    activity.adapterCallback.sendMessage(adpterMessage);
                    return;
                case 2:
                    activity.importDialog.dismiss();
                    Toast.makeText(activity, R.string.em_toast_pgp_import_key_invalid, Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        }
    }
}
