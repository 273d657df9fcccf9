/*
 * Handles decryption updates for FilesDownloadActivity, chosen by message.arg1 rather than
 * message.what. Arg 1 carries a PgpDecryptVerifyResult under "signature". If that result needs a
 * key passphrase, the handler shows the decrypting label and opens the passphrase dialog.
 * Otherwise it enables the button and opens decFilePath. Arg 3 writes the progress onto the button
 * and arg 2 passes the bundle to onDecryptError; other values are ignored.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.openpgp.pgp.PgpDecryptVerifyResult;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

final class FilesDownloadHandler extends FilesDownloadHandlerBase {
    final FilesDownloadActivity activity;
    FilesDownloadHandler(FilesDownloadActivity filesdownloadactivity, FilesDownloadActivity filesdownloadactivity1) {
        super(filesdownloadactivity1);
        activity = filesdownloadactivity;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        // The weakly held activity is checked first. The dialog and error calls go through the
        // activity field kept by this subclass.
        FilesDownloadActivity filesdownloadactivity = (FilesDownloadActivity)getObject();
        if(filesdownloadactivity == null)
        {
            return;
        }
        switch(message.arg1) {
        case 1:
            PgpDecryptVerifyResult pgpDecryptVerifyResult = (PgpDecryptVerifyResult) bundle.getParcelable("signature");
            if (pgpDecryptVerifyResult.isKeyPassphraseNeeded()) {
                filesdownloadactivity.pauseButton.setText(filesdownloadactivity.getResources().getString(R.string.em_decrypting));
                activity.showPassphraseDialog();
            } else {
                filesdownloadactivity.pauseButton.setEnabled(true);
                filesdownloadactivity.pauseButton.setText(filesdownloadactivity.getResources().getString(R.string.em_mms_open));
                MessageUtils.openFile(filesdownloadactivity, filesdownloadactivity.decFilePath);
            }
            return;
        case 3:
            int process = bundle.getInt("progress");
            int max = bundle.getInt("max");
            // The label is the decrypting string followed by the raw progress and "%"; for
            // example, progress 40 appends "40%". max is only logged.
            filesdownloadactivity.pauseButton.setText(filesdownloadactivity.getResources().getString(R.string.em_decrypting) + Integer.toString(process) + "%");
            DebugLog.log("ppp", "mHandlerFileDec========MESSAGE_UPDATE_PROGRESS process=" + process + "|max=" + max);
            return;
        case 2:
            FilesDownloadActivity.onDecryptError(activity, bundle);
            return;
        }
    }
}
