/*
 * Merges a draft-loaded result into the activity's mLoadedDraft and logs the draft text when
 * debugging is on. The caller sets draftLoaded before the runnable runs.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.util.DebugLog;

public final class DraftLoadedRunnable implements Runnable {
    final ComposeMessageActivity activity;
    public boolean draftLoaded;

    public DraftLoadedRunnable(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // The OR makes the flag stick: once mLoadedDraft is true, a later run with draftLoaded
        // false keeps it true.
        this.activity.mLoadedDraft = (this.draftLoaded || this.activity.mLoadedDraft);
        if (DebugLog.enabled) {
            if (DebugLog.enabled) {
                activity.debugLog("DraftLoadedRunnable.run", " getText()=" + this.activity.mWorkingMessage.getText()
                        + " mLoadedDraft=" + this.activity.mLoadedDraft);
            }
        }
    }
}
