/*
 * Finishes a PGP file send once PgpIntentService reports back through a Messenger: arg1 of 2 means
 * failure, 1 means success, and other values are ignored. It keeps the send arguments captured in
 * sendEmsFile and holds the EmsFileSender weakly, rebuilding one from the saved context if it is
 * gone. On success it sends the encrypted file under the announced name; on failure it shows a
 * toast and marks the row secret-sent.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class EncryptResultHandler extends SenderHandler {
    private final String address;

    // The path of file to be encrypted.
    private final String filePath;

    // The path of file after encrypted.
    private final String encFilePath;

    // The name of file after encrypted.
    private final String newFileName;

    // The ID of message.
    private final int dbId;

    /**
     * Passed through to the XMPP send, where it selects online or offline transfer.
     */
    private final boolean isOnline;

    // Delete source file after encrypted.
    private final boolean deleteSourceAfterEnc;

    // A weak reference to the application-global Context.
    private final WeakReference contextRef;

    public EncryptResultHandler(String address, String filePath, String encFilePath,
    		String newFileName, int dbId, boolean isOnline, boolean deleSrcAfterEnc, EmsFileSender worker) {
        super(worker);
        this.address = address;
        this.filePath = filePath;
        this.encFilePath = encFilePath;
        this.newFileName = newFileName;
        this.dbId = dbId;
        this.isOnline = isOnline;
        this.deleteSourceAfterEnc = deleSrcAfterEnc;
        // Taken from worker.context, which is already the application context, so a rebuilt sender
        // uses that same context.
        contextRef = new WeakReference<>(worker.context);
    }

    @Override
    public final void handleMessage(Message msg) {
		// Null when the weakly held worker is gone; both handled branches then construct a fresh
		// sender.
		EmsFileSender fileSender = (EmsFileSender) getObject();

        switch (msg.arg1) {
            // encryption failed
            case 2: {
                // could not encrypt data
                Bundle bund = msg.getData();
                // The service's error text is only logged.
                if (bund.containsKey("error")) {
                    Log.i("ppp", "mHandlerFileEnc========= err=" + bund.getString("error"));
                }
                if (fileSender == null) {
                    fileSender = new EmsFileSender((Context)contextRef.get());
                }
                Toast.makeText(fileSender.context, fileSender.context.getResources().getString(R.string.em_toast_pgp_encrypt_failed), Toast.LENGTH_LONG).show();
                // Same outcome as a missing contact or key in sendEmsFile.
                fileSender.dbHelper.markAsSecretSent(dbId);
                break;
            }

            // encryption done
            case 1: {
                if (fileSender == null) {
                	fileSender = new EmsFileSender((Context)contextRef.get());
                    EmsFileSender.logEncryptDebug("HandlerEncFile", "object=null");
                }
				if (deleteSourceAfterEnc) {
					// The row switches to the encrypted path only when the source is to be
					// removed, so it always refers to a file that is kept.
					fileSender.dbHelper.updateFilePath(dbId, encFilePath);
				}
                // The address is the fJid captured by sendEmsFile, and the announced name is the
                // one built there.
                EmsFileSender.executeSendEmsFile(address, encFilePath, dbId, newFileName, isOnline);

				// Deletion needs both the own-key condition and the user's setting, and the
				// broadcast is restricted to this app's package.
				if (deleteSourceAfterEnc && MessageUtils2.isPgpDeleteFile(fileSender.context)) {
					// Send a broadcast to delete the source file.
					Intent intent = new Intent("org.ralvoto.messages.action.DELETE_FILE");
					intent.putExtra("file_path", filePath);
					intent.setPackage(fileSender.context.getPackageName());
					fileSender.context.sendBroadcast(intent);
				}
                break;
            }

            default:
                break;
        }
    }
}
