/*
 * Click handler that asks the list's handler to resend one offline file. It posts a message with
 * what 2 and the file's msgId as obj, and sends nothing when the item has no msgListHandler.
 */
package org.ralvoto.messages.acc.view;

import android.os.Message;
import android.view.View;

import org.ralvoto.messages.acc.model.OfflineFileRowItem;

final class EucResendClickListener implements View.OnClickListener {
	final EucMessageListItem item;

    EucResendClickListener(EucMessageListItem eucmessagelistitem, OfflineFileRowItem offlinefilerowitem)
    {
        item = eucmessagelistitem;
        transfer = offlinefilerowitem;
    }

    @Override
	public final void onClick(View view)
    {
        if (item.msgListHandler != null)
        {
            // Message.obtain takes a pooled Message that already targets the handler, so
            // sendToTarget needs no handler argument.
            Message message = Message.obtain(item.msgListHandler, 2);
            message.obj = transfer.msgId;
            message.sendToTarget();
        }
    }

    final OfflineFileRowItem transfer;
}
