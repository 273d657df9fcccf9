package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.DebugLog;

final class FailedMessageMenuListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;
    final MessageItem item;

    FailedMessageMenuListener(final ComposeMessageActivity activity, final MessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Only which 1 deletes: the item is removed from the list, the recipients are reset, and the
     * message is then deleted from the store by its int id.
     */
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (DebugLog.enabled) {
            activity.debugLog("showReSendDialog", "which=" + which
                    + " msgItem.mMsgId=" + this.item.id + " ems text or image");
        }
        if (which == 1) {
            MessageListAdapter.checkedIds.remove(item);
            activity.mWorkingMessage.setRecipients(activity.getRecipients());
            MessageStore.getInstance(activity.appContext).deleteMessage((int) this.item.id);
        }
    }
}
