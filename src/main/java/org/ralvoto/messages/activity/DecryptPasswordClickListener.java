/*
 * On click, reads the passphrase from the given field and hands it to the activity, which caches
 * it and starts decryption.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

final class DecryptPasswordClickListener implements View.OnClickListener {
    final DecryptEncFileActivity activity;
    final EditText passwordField;

    DecryptPasswordClickListener(DecryptEncFileActivity activity,
            EditText passwordField) {
        this.activity = activity;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(View view) {
        // Trimming means leading and trailing spaces never reach cachePassphraseAndDecrypt.
        String password = passwordField.getText().toString().trim();
        activity.cachePassphraseAndDecrypt(password);
    }

}
