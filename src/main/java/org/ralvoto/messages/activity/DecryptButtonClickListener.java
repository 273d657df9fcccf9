/*
 * Lets the open button double as an encrypt button, with its current label choosing the action.
 * While it shows the encrypt string, a click relabels it to encrypting, disables it to block
 * repeat taps and starts encrypting filePath. Any other label opens the file. EncryptHandler
 * re-enables the button when encryption ends.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages7.R;

final class DecryptButtonClickListener implements
        android.view.View.OnClickListener {
    final DecryptEncFileActivity activity;

    DecryptButtonClickListener(DecryptEncFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.openButton
                .getText()
                .equals(activity.context.getResources().getString(
                        R.string.em_button_encrypt))) {
            activity.openButton.setText(activity.context.getResources()
                    .getString(R.string.em_encrypting));
            activity.openButton.setEnabled(false);
            DecryptEncFileActivity.encryptFile(activity, activity.filePath);
        } else {
            activity.openFile(activity.context, activity.filePath);
        }
    }

}
