/*
 * Sets the open button back to enabled with the open label on click, without touching the file.
 * This is the same state DecryptHandler sets after a decryption that needed no passphrase.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages7.R;

final class DecryptOpenClickListener implements
        android.view.View.OnClickListener {
    final DecryptEncFileActivity activity;

    DecryptOpenClickListener(DecryptEncFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openButton.setEnabled(true);
        activity.openButton.setText(activity.context.getResources().getString(
                R.string.em_mms_open));
    }

}
