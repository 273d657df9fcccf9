package org.ralvoto.messages.ui;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages7.R;

/**
 * Submits the typed secret together with the stored name, secret and mode. Empty input shows the
 * failure toast instead of calling the service.
 */
final class OtrAnswerListener implements View.OnClickListener {
    OtrAnswerListener(ComposeMessageActivity activity, IXMPPScript service, String name, String secret,
            int mode) {
        super();
        this.cMA = activity;
        this.service = service;
        this.name = name;
        this.secret = secret;
        this.mode = mode;
    }

    public final void onClick(View view) {
        if(this.service != null) {
            // The textDialog field is used here without a null check, although one follows further
            // down.
            String secret = this.cMA.otrAuthDialog.getAnswer();
            if(TextUtils.isEmpty(secret)) {
                Toast.makeText(this.cMA.appContext, this.cMA.appContext.getResources().
                        getString(R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
            }
            else {
                try {
                    // Two different secrets are passed: the field given at construction, then the
                    // text typed into the dialog.
                    this.service.respondOtrAuth(this.name, this.secret, secret, this.mode);
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // The dialog is closed on every path, including empty input and a RemoteException.
        if(this.cMA.otrAuthDialog != null) {
            this.cMA.otrAuthDialog.dismiss();
            this.cMA.otrAuthDialog = null;
        }
    }

    final IXMPPScript service;
    final String secret;
    final ComposeMessageActivity cMA;
    final String name;
    final int mode;
}
