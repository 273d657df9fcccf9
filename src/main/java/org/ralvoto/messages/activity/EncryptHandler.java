/*
 * Applies encryption results to DecryptEncFileActivity through a weak reference, keyed by
 * message.arg1. Code 1 is success: the source is optionally scheduled for deletion, the button
 * re-enabled, a toast shown and the activity finished. Code 2 is failure: the encrypt button is
 * restored so the user can retry. Code 3 updates the percentage label.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

final class EncryptHandler extends WeakHandler {
    public EncryptHandler(DecryptEncFileActivity activity) {
        super(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        DecryptEncFileActivity activity = (DecryptEncFileActivity) getObject();
        if (activity != null) {
            Bundle data = message.getData();

            int arg = message.arg1;

            switch (arg) {
                case 1:
                    // deleteFileOption follows EncryptSwitchSetting's switch; when it is off,
                    // filePath is left in place.
                    if (activity.deleteFileOption) {
                        DecryptEncFileActivity.scheduleFileDeletion(activity, activity.filePath, false);
                    }

                    activity.openButton.setEnabled(true);
                    activity.showToast(R.string.em_desc_access_encrypted_files);
                    activity.finish();
                    break;

                case 2:
                    activity.openButton.setEnabled(true);
                    // Restoring the encrypt label matters because DecryptButtonClickListener
                    // chooses encryption only when the label equals that string.
                    activity.openButton.setText(activity.context.getResources()
                            .getString(R.string.em_button_encrypt));
                    activity.showToast(R.string.em_toast_pgp_encrypt_failed);
                    break;

                case 3:
                    // For example, progress 70 shows the encrypting label followed by 70%; max is
                    // only logged.
                    int process = data.getInt("progress");
                    int max = data.getInt("max");
                    activity.openButton.setText(activity.context.getResources().getString(R.string.em_encrypting)
                            + Integer.toString(process) + "%");

                    DebugLog.log("ppp", "mHandlerFileDec========MESSAGE_UPDATE_PROGRESS process=" + process + "|max="
                            + max);
                    break;
            }
        }
    }
}
