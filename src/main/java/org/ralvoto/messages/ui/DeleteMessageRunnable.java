/*
 * Deletes one message by its URI like the locked variant, but the message item's attachment flag,
 * not a lock flag, picks the final delete selection.
 */
package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.net.Uri;

import org.ralvoto.messages.provider.SmsMmsManager;

final class DeleteMessageRunnable
    implements Runnable
{

    DeleteMessageRunnable(ComposeMessageActivity composemessageactivity, Uri uri1, MessageItem messageitem)
    {
        activity = composemessageactivity;
        uri = uri1;
        msgItem = messageitem;
    }

    @Override
    public final void run()
    {
        // parseId reads the trailing numeric path segment, so a URI ending in /5 gives 5.
        long messageId = ContentUris.parseId(uri);
        // The MMS authority leads to an _id selection delete; any other authority falls to the SMS
        // delete by id.
        if ("org.ralvoto.messages.provider.mms".equals(uri.getAuthority()))
            SmsMmsManager.getInstance(activity.appContext).deleteMmsBySelection((new StringBuilder()).append("_id = ").append(messageId).toString());
        else
            SmsMmsManager.getInstance(activity.appContext).deleteSmsById(messageId);
        // A null selection also deletes locked messages
        activity.queryHandler.startDelete(9700, null, uri, msgItem.hasAttachment ? null : "locked=0", null);
    }

    final ComposeMessageActivity activity;
    final MessageItem msgItem;
    final Uri uri;
}
