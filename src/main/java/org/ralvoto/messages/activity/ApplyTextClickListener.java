/*
 * Click handler for the passphrase dialog: it reads the text typed into the given field, trims
 * surrounding whitespace, and passes the result to FilesDownloadActivity.savePassphraseAndDecrypt.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

final class ApplyTextClickListener
    implements android.view.View.OnClickListener
{

    ApplyTextClickListener(FilesDownloadActivity filesdownloadactivity, EditText edittext)
    {
        activity = filesdownloadactivity;
        input = edittext;
       
    }

    @Override
    public final void onClick(View view)
    {
        String passphrase =input.getText().toString().trim();
        activity.savePassphraseAndDecrypt(passphrase);
    }

    final FilesDownloadActivity activity;
    final EditText input;
}
