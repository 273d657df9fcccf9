/*
 * Applies decryption results to DecryptEncFileActivity's open button, keyed by message.arg1 rather
 * than message.what. Code 1 means decryption finished: either a passphrase is requested, or the
 * button becomes an enabled open button, and in both cases the decrypted copy is scheduled for
 * deletion. Code 2 passes the error bundle to the activity, and 3 shows a progress percentage.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.openpgp.pgp.PgpDecryptVerifyResult;
import org.ralvoto.messages7.R;

final class DecryptHandler extends ActivityHandler {
    /**
     * Strong reference used for askPassphrase, decryptedPath and the static helpers. The weak
     * reference in ActivityHandler decides whether to handle the message.
     */
    final DecryptEncFileActivity activity;

    /**
     * The second activity goes to the weak superclass; the first is kept strongly.
     */
    DecryptHandler(DecryptEncFileActivity activity,
            DecryptEncFileActivity activty) {
        super(activty);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        DecryptEncFileActivity activity = (DecryptEncFileActivity) getObject();

        if (activity != null) {

            int i = message.arg1;

            switch (i) {
                case 1:
                    // The result comes as a Parcelable stored under the key signature in the
                    // message data.
                    PgpDecryptVerifyResult pgpDecryptVerifyResult = (PgpDecryptVerifyResult) bundle
                            .getParcelable("signature");

                    if (pgpDecryptVerifyResult.isKeyPassphraseNeeded()) {
                        // On this path the label shows decrypting while the passphrase is
                        // requested, and the button is not re-enabled here.
                        activity.openButton.setText(activity.getResources()
                                .getString(R.string.em_decrypting));
                        this.activity.askPassphrase();
                    } else {
                        activity.openButton.setEnabled(true);
                        activity.openButton.setText(activity.getResources()
                                .getString(R.string.em_mms_open));
                    }

                    // 8 is View.GONE.
                    activity.keepDecryptedList.setVisibility(8);
                    // Passes true, whereas EncryptHandler passes false when scheduling deletion of
                    // the source file.
                    DecryptEncFileActivity.scheduleFileDeletion(this.activity, this.activity.decryptedPath, true);
                    break;

                case 2:
                    DecryptEncFileActivity.handleDecryptError(this.activity, bundle);
                    break;

                case 3:
                    // Only progress is displayed. For example, progress 42 reads as the decrypting
                    // label followed by 42%, so progress must already be a percentage; max is only
                    // logged.
                    int process = bundle.getInt("progress");
                    int max = bundle.getInt("max");
                    activity.openButton.setText(activity.getResources()
                            .getString(R.string.em_decrypting)
                            + Integer.toString(process) + "%");

                    DebugLog.log("ppp",
                            "mHandlerFileDec========MESSAGE_UPDATE_PROGRESS process="
                                    + process + "|max=" + max);
                    break;

            }
        }

    }

}
