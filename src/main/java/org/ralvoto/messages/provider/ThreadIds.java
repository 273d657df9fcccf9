package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collections;
import java.util.Set;

/**
 * Threads of the local store: CONTENT_URI lists them (conversations/# holds the messages of one),
 * and the helpers find or create the thread of a set of recipients.
 */
public final class ThreadIds {
    public static final Uri CONTENT_URI = ConversationUris.CONTENT_URI;
    private static final Uri THREAD_ID_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/threadID");

    private ThreadIds() {
    }

    public static long getThreadIdForAddress(Context context, String address) {
        return getThreadIdForRecipients(context, Collections.singleton(address));
    }

    public static long getThreadId(Context context, Set recipients) {
        return getThreadIdForRecipients(context, recipients);
    }

    /**
     * Throws IllegalArgumentException when no thread can be had for the recipients.
     */
    public static long getThreadIdForRecipients(Context context, Set recipients) {
        long id = threadId(context, recipients, true);
        if (id < 0L) {
            throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
        }
        return id;
    }

    /** The thread the recipients already have, 0 when there is none; none is created. */
    public static long findThreadId(Context context, Set recipients) {
        return Math.max(threadId(context, recipients, false), 0L);
    }

    private static long threadId(Context context, Set recipients, boolean create) {
        Uri.Builder builder = THREAD_ID_URI.buildUpon().appendQueryParameter("create", String.valueOf(create));
        for (Object recipient : recipients) {
            builder.appendQueryParameter("recipient", String.valueOf(recipient));
        }
        Cursor cursor = context.getContentResolver().query(builder.build(), new String[] { "_id" },
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1L;
    }
}
