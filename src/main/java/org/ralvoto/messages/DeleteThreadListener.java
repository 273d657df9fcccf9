package org.ralvoto.messages;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.provider.ThreadIds;

/**
 * The "delete" button of the delete-thread dialog: removes each thread of the list, its local
 * SMS/MMS rows first, then the thread through the query handler (token 1801), whose
 * onDeleteComplete refreshes the screen.
 */
public final class DeleteThreadListener implements DialogInterface.OnClickListener {
    private final ArrayList threadIds;
    private final AsyncQueryHandler handler;
    private final Context context;

    public DeleteThreadListener(ArrayList threadIds, AsyncQueryHandler handler, Context context) {
        this.threadIds = threadIds;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (threadIds == null) {
            return;
        }
        SmsMmsManager manager = SmsMmsManager.getInstance(context.getApplicationContext());
        for (int i = 0; i < threadIds.size(); i++) {
            long threadId = ((Long) threadIds.get(i)).longValue();
            manager.deleteThread(threadId);
            handler.startDelete(RalvotoMessage.DELETE_CONVERSATION_TOKEN, null,
                    ContentUris.withAppendedId(ThreadIds.CONTENT_URI, threadId), null, null);
        }
    }
}
