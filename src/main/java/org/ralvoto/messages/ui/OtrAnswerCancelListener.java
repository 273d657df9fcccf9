package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages7.R;

/**
 * Closes the dialog, then always shows the authentication-failed toast.
 */
final class OtrAnswerCancelListener implements View.OnClickListener {
    OtrAnswerCancelListener(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void onClick(View view) {
        if(this.cMA.otrAuthDialog != null) {
            this.cMA.otrAuthDialog.dismiss();
            this.cMA.otrAuthDialog = null;
        }

        Toast.makeText(this.cMA.appContext, this.cMA.appContext.getResources().getString(
                R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
    }

    final ComposeMessageActivity cMA;
}
