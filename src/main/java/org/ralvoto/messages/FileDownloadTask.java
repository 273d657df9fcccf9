package org.ralvoto.messages;

import android.content.ContentValues;
import android.content.Context;

import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * After an upload protected by an access password: remembers the password for the download
 * address and writes address and password to the file rows of that digest, so the file can be
 * fetched again.
 */
final class FileDownloadTask implements Runnable {
    final EUCReceiver receiver;
    final Context context;
    final String digest;
    final String accessUrl;
    final String secret;

    FileDownloadTask(EUCReceiver receiver, Context context, String digest, String accessUrl, String secret) {
        this.receiver = receiver;
        this.context = context;
        this.digest = digest;
        this.accessUrl = accessUrl;
        this.secret = secret;
    }

    @Override
    public final void run() {
        if (accessUrl == null || digest == null) {
            return;
        }
        XmppUtils.cachePassword(accessUrl, secret);
        ContentValues values = new ContentValues();
        values.put("access_url", accessUrl);
        values.put("access_passwd", secret);
        int rows = context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values,
                "file_digest = ?", new String[] { digest });
        if (DebugLog.enabled) DebugLog.log("MmsApp", "file access saved for " + rows + " rows");
    }
}
