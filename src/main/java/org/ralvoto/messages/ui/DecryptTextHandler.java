package org.ralvoto.messages.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.openpgp.pgp.PgpDecryptVerifyResult;

/**
 * Handler for decrypt results that acts only while the item held by ListItemHandler is still
 * present.
 */
final class DecryptTextHandler extends ListItemHandler {
    final MessageListItem item;

    DecryptTextHandler(final MessageListItem item, MessageListItem object) {
        super(object);
        this.item = item;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle b = msg.getData();
        final MessageListItem currentItem = (MessageListItem)getObject();
        if (currentItem != null) {
            // Message 120 ends the duplicate-decrypt window of the item and skips arg1.
            if (msg.what == 120) {
                MessageListItem.clearDecryptingSource(this.item);
                return;
            }
            switch (msg.arg1) {
            // An arg1 of 2 means an error, and the bundle is passed to processDecryptError.
            case 2: {
                MessageListItem.processDecryptError(currentItem, b);
                break;
            }
            case 1: {
                PgpDecryptVerifyResult decryptResult = (PgpDecryptVerifyResult) b.getParcelable("signature");
                // The signature parcelable is assumed to be present, and when a passphrase is
                // needed the password dialog is shown instead of text.
                if (decryptResult.isKeyPassphraseNeeded()) {
                    currentItem.showEncryptPasswordDialog();
                    break;
                }
                final String decryptedStr = b.getString("decrypted_message");
                if (org.ralvoto.messages.util.DebugLog.enabled) {
                    org.ralvoto.messages.ui.MessageListItem.logDebug("mDecryptHandler", "MESSAGE_OKAY========decryptedStr=" + decryptedStr);
                }
                // A non-empty result is stored on the item and cached by uri in
                // pendingCheckedStates before the redraw, while an empty or null result shows a
                // failure toast.
                if (!TextUtils.isEmpty(decryptedStr)) {
                    currentItem.getMessageItem().setDecryptedBody(decryptedStr);
                    MessageListAdapter.pendingCheckedStates.put(currentItem.getMessageItem().uri.toString(), decryptedStr);
                    currentItem.refreshMessageContent();
                    break;
                }
                currentItem.showDecryptFailedToast();
                break;
            }
            }
        }
    }
}
