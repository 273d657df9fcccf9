/*
 * Turns a long-pressed message back into plain, unprotected text. In emessage mode it writes the
 * message body into the message row with privacy 0 and the body as snippet. For inbox-like
 * messages without error, it also writes the body into the thread row. Outside emessage mode it
 * hands the id, body and thread id to the compose screen's static handler as message 1001 instead.
 */
package org.ralvoto.messages.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.SmsUris;

final class EditBodyClickListener implements View.OnClickListener {
    final MessageLongClickListener host;

    EditBodyClickListener(final MessageLongClickListener holder) {
        this.host = holder;
    }

    @Override
    public final void onClick(View widget) {
        // The popup is closed first, so it goes away even if no update follows.
        if (this.host.item.popupMenu != null) {
            this.host.item.popupMenu.dismiss();
            this.host.item.popupMenu = null;
        }
        if (Conversation.isEmessageMode()) {
            final String identifier = MmsApp.getSecretKey();
            final String passphrase = MmsApp.getPublicKey();
            // Both keys from MmsApp must be present; if either is null the click changes nothing.
            if (passphrase != null && identifier != null) {
                final String bodyText = this.host.item.messageItem.body;
                // The thread row is updated only for inbox-like messages with no error flag;
                // others change only their own message row.
                if (this.host.item.messageItem.isInboxLike() && !this.host.item.messageItem.hasError) {
                    final ContentValues threadValues = new ContentValues();
                    threadValues.put("body", bodyText);
                    // The selection is built by concatenating the numeric thread id, giving for
                    // example "_id = 42".
                    this.host.item.context.getContentResolver().update(SmsUris.CONTENT_URI, threadValues, "_id = " + this.host.item.messageItem.threadId, (String[])null);
                }
                final ContentValues values = new ContentValues();
                values.put("body", bodyText);
                // privacy 0 and a snippet equal to the body undo what EncryptMessageClickListener
                // writes (privacy 1 and a placeholder snippet).
                values.put("privacy", 0);
                values.put("sms_snippet", bodyText);
                this.host.item.context.getContentResolver().update(EmessageContract.CONTENT_URI, values, "_id = " + this.host.item.messageItem.id, (String[])null);
            }
        }
        else if (ComposeMessageActivity.sComposeMessageHandler != null) {
            final Bundle bundle = new Bundle();
            bundle.putLong("id", this.host.item.messageItem.id);
            bundle.putString("body", this.host.item.messageItem.body);
            bundle.putLong("sms_id", this.host.item.messageItem.threadId);
            final Message update = Message.obtain();
            // Message 1001 carries the keys id, body and sms_id; the receiving handler must read
            // the same keys.
            update.what = 1001;
            update.setData(bundle);
            ComposeMessageActivity.sComposeMessageHandler.sendMessage(update);
        }
    }
}
