/*
 * Checks the passphrase typed into the given EditText against the activity's masterKeyId. On a
 * match, it stores it as activity.passphrase, loads the secret keys and changes the view.
 * Otherwise it shows a long password error toast.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class KeyDetailPasswordClickListener implements View.OnClickListener {
    final MyKeyDetailActivity activity;
    final EditText editText;

    KeyDetailPasswordClickListener(MyKeyDetailActivity myKeyDetailActivity, EditText password) {
        this.activity = myKeyDetailActivity;
        this.editText = password;
    }

    public final void onClick(View v) {
        // Leading and trailing spaces are trimmed before the check, so " abc " is checked as
        // "abc".
        String pass = this.editText.getText().toString().trim();
        if (this.activity.checkPassword(pass, this.activity.masterKeyId)) {
            this.activity.passphrase = pass;
            this.activity.loadSecretKeys();
            this.activity.changeView();
            return;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.em_password_error_toast), Toast.LENGTH_LONG).show();
    }
}
