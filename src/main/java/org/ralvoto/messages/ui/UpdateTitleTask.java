/*
 * Reads the activity's current recipients and passes them to updateTitle; when DebugLog is
 * enabled, it first logs the step under the "onResume.run()" tag.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.util.DebugLog;

final class UpdateTitleTask implements Runnable {
    UpdateTitleTask(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void run() {
        ContactList recipients = this.cMA.getRecipients();
        if(DebugLog.enabled) {
            this.cMA.debugLog("onResume.run()", "-->updateTitle(recipients);");
        }

        this.cMA.updateTitle(recipients);
    }

    final ComposeMessageActivity cMA;
}
