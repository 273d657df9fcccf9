/*
 * Deletes one message by its URI, first through SmsMmsManager and then through the activity's
 * query handler; the locked flag decides whether locked rows may go.
 */
package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.net.Uri;

import org.ralvoto.messages.provider.SmsMmsManager;

final class DeleteLockedMessageRunnable
    implements Runnable
{

    DeleteLockedMessageRunnable(ComposeMessageActivity composemessageactivity, Uri uri1, Boolean boolean1)
    {
        activity = composemessageactivity;
        uri = uri1;
        locked = boolean1;
    }

    @Override
    public final void run()
    {
        long messageId = ContentUris.parseId(uri);
        // A URI with the MMS provider authority is deleted from MMS by an _id selection; any other
        // URI is treated as SMS.
        if ("org.ralvoto.messages.provider.mms".equals(uri.getAuthority()))
        {
            SmsMmsManager.getInstance(activity.appContext).deleteMmsBySelection((new StringBuilder()).append("_id = ").append(messageId).toString());
        } else
        {
            SmsMmsManager.getInstance(activity.appContext).deleteSmsById(messageId);
        }
        // When locked is true the null selection lets locked rows go as well; otherwise only rows
        // with locked=0 match.
        activity.queryHandler.startDelete(9700, null, uri, locked.booleanValue() ? null : "locked=0", null);
    }

    final ComposeMessageActivity activity;
    final Boolean locked;
    final Uri uri;
}
