/*
 * Applies a parsed contact list to the compose screen: it fills the recipients editor's contacts
 * and text, refreshes the working message's recipients, then updates the title. It reaches the
 * activity through the PopulateRecipientsTask that created it and posted it to the compose
 * handler.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.util.DebugLog;

final class PopulatePickResultTask implements Runnable {
    PopulatePickResultTask(PopulateRecipientsTask task, ContactList contacts) {
        super();
        this.populateRecipientsTask = task;
        this.contacts = contacts;
    }

    public final void run() {
        this.populateRecipientsTask.cMA.mRecipientsEditor.populateContacts(this.contacts);
        this.populateRecipientsTask.cMA.mRecipientsEditor.populate(this.contacts);
        if(DebugLog.enabled) {
            this.populateRecipientsTask.cMA.debugLog("populatePickResult.run()", "-->updateTitle(recipients);");
        }

        this.populateRecipientsTask.cMA.mWorkingMessage.refreshRecipients();
        this.populateRecipientsTask.cMA.updateTitle(this.contacts);
    }

    final ContactList contacts;
    final PopulateRecipientsTask populateRecipientsTask;
}
