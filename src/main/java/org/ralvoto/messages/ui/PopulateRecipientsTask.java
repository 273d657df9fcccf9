/*
 * Parses a recipients string into a ContactList, then posts a PopulatePickResultTask to the
 * compose handler so the editor and title are updated on that handler's thread.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.voice.ContactList;

final class PopulateRecipientsTask implements Runnable {
    PopulateRecipientsTask(ComposeMessageActivity activity, String recipients) {
        super();
        this.cMA = activity;
        this.recipients = recipients;
    }

    public final void run() {
        try {
            ContactList list = ContactList.parseSingle(this.recipients);
            PopulatePickResultTask task = new PopulatePickResultTask(this, list);
            this.cMA.mComposeMessageHandler.post(task);
        }
        catch(Throwable e) {
            throw e;
        }
    }

    final ComposeMessageActivity cMA;
    final String recipients;
}
