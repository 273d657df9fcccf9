/*
 * On click, starts OTR authentication through the XMPP service using the stored answer, the text
 * of the item chosen via selectedPickIndex and the text typed into the auth dialog. It then
 * dismisses and clears that dialog.
 */
package org.ralvoto.messages.ui;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import org.ralvoto.messages.xmpp.IXMPPScript;

final class SendAnswerClickListener implements View.OnClickListener {
    SendAnswerClickListener(ComposeMessageActivity activity, IXMPPScript service, String answer) {
        this.cMA = activity;
        this.service = service;
        this.answer = answer;
    }

    public final void onClick(View view) {
        ActivityHolder item = (ActivityHolder) this.cMA.otrSendAdapter.getItems().get(this.cMA.selectedPickIndex);
        if(this.service != null) {
            String extraData = this.cMA.otrAuthDialog.getAnswer();
            // A null or empty dialog answer is sent as "".
            if(TextUtils.isEmpty(extraData)) {
                extraData = "";
            }

            try {
                this.service.startOtrAuth(this.answer, item.text, extraData);
            }
            catch(RemoteException e) {
                e.printStackTrace();
            }
        }

        // The dialog is closed whether the call ran, failed with a logged RemoteException, or was
        // skipped for a null service.
        if(this.cMA.otrAuthDialog != null) {
            this.cMA.otrAuthDialog.dismiss();
            this.cMA.otrAuthDialog = null;
        }
    }

    final String answer;
    final ComposeMessageActivity cMA;
    final IXMPPScript service;
}
