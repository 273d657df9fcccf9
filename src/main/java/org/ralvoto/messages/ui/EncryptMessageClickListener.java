/*
 * Marks a long-pressed message as secret. In emessage mode, and only when both keys from MmsApp
 * exist, it encrypts the body with encryptSecretMessage. The result is stored in the message row
 * with privacy 1 and a fixed resource string as snippet. For inbox-like messages without error, it
 * first tries to decrypt the body with the default key. If that fails, it rewrites the thread row
 * with a default-key-encrypted copy of the body. Outside emessage mode it posts message 1001 to
 * the compose handler instead.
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
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class EncryptMessageClickListener implements View.OnClickListener
{
    final MessageLongClickListener host;

    EncryptMessageClickListener(final MessageLongClickListener holder) {
        this.host = holder;
    }

    @Override
    public final void onClick(final View view) {
        // The menu closes before any provider update, whichever branch runs.
        if (this.host.item.popupMenu != null) {
            this.host.item.popupMenu.dismiss();
            this.host.item.popupMenu = null;
        }
        if (Conversation.isEmessageMode()) {
            final String identifier = MmsApp.getSecretKey();
            final String passphrase = MmsApp.getPublicKey();
            if (passphrase != null && identifier != null) {
                final String bodyText = this.host.item.messageItem.body;
                // decryptedBody starts as the stored body and is replaced only on the inbox-like
                // path below.
                String decryptedBody  = bodyText;
                if (this.host.item.messageItem.isInboxLike() && !this.host.item.messageItem.hasError) {
                    // The spread link is stripped before decrypting, because decryptWithDefaultKey
                    // receives the body without it.
                    String body = MessageUtils.removeEmojiSpreadLinkLoose(this.host.item.messageItem.body);
                    body = XmppUtils.decryptWithDefaultKey(body);
                    // not readable with the default key: store it encrypted and keep the stored body
                    if (body==null || body.equals("SECRET")) {
                        final ContentValues threadValues = new ContentValues();
                        // The encrypted text gets the privacy spread link appended before it is
                        // stored as the thread body.
                        String encrypted = XmppUtils.encryptWithDefaultKey(bodyText);
                        encrypted = MessageUtils.appendPrivacySpreadLink(this.host.item.context, encrypted);
                        threadValues.put("body", encrypted);
                        this.host.item.context.getContentResolver().update(SmsUris.CONTENT_URI, threadValues, "_id = " + this.host.item.messageItem.threadId, (String[])null);
                        body = bodyText;
                    }
                    // Example: stored body "hello" that fails default-key decryption leaves
                    // decryptedBody "hello"; a body that decrypts to "hi" gives decryptedBody
                    // "hi".
                    decryptedBody = body;
                }
                final ContentValues values = new ContentValues();
                // The plaintext chosen above is encrypted with the secret key as identifier and
                // the public key as passphrase, and replaces the message body.
                values.put("body", XmppUtils.encryptSecretMessage(identifier, decryptedBody, passphrase));
                values.put("privacy", 1);
                // The snippet holds a fixed localized string rather than any message text.
                values.put("sms_snippet", this.host.item.context.getResources().getString(R.string.em_encrypted_scret_text));
                this.host.item.context.getContentResolver().update(EmessageContract.CONTENT_URI, values, "_id = " + this.host.item.messageItem.id, (String[])null);
            }
        }
        else if (ComposeMessageActivity.sComposeMessageHandler != null) {
            final Bundle bundle = new Bundle();
            bundle.putLong("id", this.host.item.messageItem.id);
            bundle.putString("body", this.host.item.messageItem.body);
            bundle.putLong("sms_id", this.host.item.messageItem.threadId);
            final Message encrypt = Message.obtain();
            encrypt.what = 1001;
            encrypt.setData(bundle);
            ComposeMessageActivity.sComposeMessageHandler.sendMessage(encrypt);
        }
    }
}
