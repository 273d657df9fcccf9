/*
 * Sends an outgoing text once a PGP encryption request reports back. On success the encrypted
 * string goes to PgpKeyLookup.sendText; on failure the original plain text goes to the same
 * recipient and thread, so the message goes out either way.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.util.DebugLog;

final class EncryptHandler extends WeakHandler {
    
    String recipient;
    String text;
    long threadId;
    int encryptType;
    
    public EncryptHandler(Context context, String recipient, String text, long threadId, int encryptType) {
        super(context);
        this.recipient = recipient;
        this.text = text;
        this.threadId = threadId;
        this.encryptType = encryptType;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        
        Bundle returnData = message.getData();

        // If getObject yields null, the result is dropped and no text is sent at all.
        final Context messageContext = (Context) getObject();

        if (messageContext == null) {
            return;
        }

        // Only arg1 values 1 and 2 are handled; any other value sends nothing.
        switch (message.arg1) {
        // encryption succeeded: send the encrypted text
        case 1: {
            String encryptedStr = returnData.getString("encrypted_message");
            if (DebugLog.ENABLED) PgpKeyLookup.logDebug("EncTextHandler", "MESSAGE_OKAY===========================encryptedStr=" + encryptedStr);

            PgpKeyLookup.sendText(messageContext, recipient, encryptedStr, threadId);
            

            break;
        }

        // encryption failed: send the plain text
        case 2: {
            if (returnData.containsKey("error")) {
                String error = returnData.getString("error");
                Log.i("ppp", "EncTextHandler========= err=" + error);
            }

            // The plain text kept from construction is sent, so the recipient still gets the
            // message without PGP encryption.
            PgpKeyLookup.sendText(messageContext, recipient, text, threadId);

            break;
        }
        }
    }
}
