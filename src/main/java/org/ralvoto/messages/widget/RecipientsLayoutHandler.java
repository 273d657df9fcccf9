/*
 * Dispatches messages for the recipients layout, reading the layout back from the base handler
 * with getObject() and dropping the message when that returns null. Message 111 calls
 * updateFirstSpan and then sets lastSplitIndex to the current text length, so later input starts a
 * new token. Message 112 shows the recipients names, and any other code refreshes the shown text.
 */
package org.ralvoto.messages.widget;

import android.os.Message;

import org.ralvoto.messages.util.DebugLog;

final class RecipientsLayoutHandler extends WeakLayoutHandler {
    final RecipientsLayout layout;

    /**
     * Only the layout passed to super is used by handleMessage; the field keeps the first
     * argument.
     */
    RecipientsLayoutHandler(RecipientsLayout mLayout, RecipientsLayout layout) {
        super(layout);
        this.layout = mLayout;
    }

    @Override
    public final void handleMessage(Message msg) {
        RecipientsLayout recipLayout = (RecipientsLayout) getObject();
        if (recipLayout != null) {
            if (DebugLog.enabled)
                RecipientsLayout.mylog();
            if (msg.what == 111) {
                if (DebugLog.enabled)
                    RecipientsLayout.mylog();
                recipLayout.mRecipientsEditor.updateFirstSpan();
                recipLayout.mRecipientsEditor.mFmTextWatcher.lastSplitIndex = recipLayout.mRecipientsEditor
                        .getText().length();
            } else if (msg.what == 112) {
                if (DebugLog.enabled)
                    RecipientsLayout.mylog();
                RecipientsLayout.showRecipientsNames(recipLayout);
            } else {
                if (DebugLog.enabled)
                    RecipientsLayout.mylog();
                recipLayout.mRecipientsEditor.updateShowText(true);
            }
        }
    }
}
