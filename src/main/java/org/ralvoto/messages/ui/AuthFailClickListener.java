package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages7.R;

/**
 * Closes the dialog, then always shows the authentication-failed toast.
 */
final class AuthFailClickListener implements View.OnClickListener {
    AuthFailClickListener(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void onClick(View view) {
        if(this.cMA.textDialog != null) {
            this.cMA.textDialog.dismiss();
            this.cMA.resetDialog();
        }

        Toast.makeText(this.cMA.mContext, this.cMA.mContext.getResources().getString(
                R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
    }

    final ComposeMessageActivity cMA;
}
