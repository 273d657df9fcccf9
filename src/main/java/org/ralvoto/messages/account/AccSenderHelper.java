package org.ralvoto.messages.account;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.ralvoto.messages.provider.sqlite.SqliteWrapper;

/**
 * Lazily created singleton that turns send requests into intents for AccSenderService, one "type"
 * code per kind of send.
 */
public final class AccSenderHelper {
    private static AccSenderHelper instance = null;

    private final Context context;

    /**
     * The check is repeated under the lock so two threads cannot both create the instance.
     */
    private static synchronized void ensureInstance(Context context) {
        if (instance == null) {
            // Keeps the first context it is given for the life of the process; later contexts are
            // ignored.
            instance = new AccSenderHelper(context);
        }
    }

    public static AccSenderHelper getInstance(Context context) {
        if (instance == null) {
            ensureInstance(context);
        }

        return instance;
    }

    private AccSenderHelper(Context a) {
        this.context = a;
    }

    public final void sendChatMessage(String eucId, long roomId, long contactId,
            String body, Boolean isAutoTranslate) {
        sendChatMessageWithThumbnail(eucId, roomId, contactId, body, null, isAutoTranslate);
    }

    public final void sendChatMessageWithThumbnail(String eucId, long roomId,
            long contactId, String body, String thumbnail, Boolean isAutoTranslate) {

        Intent service = newServiceIntent();
        // Type codes here must match the cases in AccSenderHandler: 0 chat text, 1 room content, 2
        // room file, 3 room uri, 4 group text, 5 group body, 6 group file, 7 group uri, 8 typed
        // text.
        service.putExtra("type", 0);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putLong("room_id", roomId);
        extras.putLong("contact_id", contactId);
        extras.putString("content", body);
        // A null isAutoTranslate would throw when unboxed here.
        extras.putBoolean("isautotranslater", isAutoTranslate);
        // The thumbnail key is omitted rather than stored empty, so receivers can test for its
        // presence.
        if (!TextUtils.isEmpty(thumbnail)) {
            extras.putString("thumbnail", thumbnail);
        }

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendTypedText(String eucId, String text) {

        Intent service = newServiceIntent();
        service.putExtra("type", 8);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putString("content", text);

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendGroupMessage(String eucId, String occupantId,
            long threadId, String body, Boolean isAutoTranslate) {
        sendGroupMessageWithThumbnail(eucId, occupantId, threadId, body, null, isAutoTranslate);
    }

    public final void sendGroupMessageWithThumbnail(String eucId, String occupantId,
            long threadId, String body, String thumbnail, Boolean isAutoTranslate) {

        Intent service = newServiceIntent();
        service.putExtra("type", 4);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putString("occupant_id", occupantId);
        extras.putLong("thread_id", threadId);
        // The subject is always sent as null for group messages.
        extras.putString("subject", null);
        extras.putString("body", body);
        extras.putBoolean("isautotranslater", isAutoTranslate);
        if (!TextUtils.isEmpty(thumbnail)) {
            extras.putString("thumbnail", thumbnail);
        }

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendGroupBody(String eucId, String occupantId,
            long threadId, String body) {

        Intent service = newServiceIntent();
        service.putExtra("type", 5);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putString("occupant_id", occupantId);
        extras.putLong("thread_id", threadId);
        extras.putString("subject", null);
        extras.putString("body", body);

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendRoomContent(String eucId, long roomId, long contactId, String body) {

        Intent service = newServiceIntent();
        service.putExtra("type", 1);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putLong("room_id", roomId);
        extras.putLong("contact_id", contactId);
        extras.putString("content", body);

        service.putExtras(extras);
        context.startService(service);
    }

    private Intent newServiceIntent() {
        return new Intent(context, AccSenderService.class);
    }

    public final void sendRoomFile(String eucId, long roomId, long targetContactId, String path) {

        Intent service = newServiceIntent();
        service.putExtra("type", 2);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putLong("room_id", roomId);
        extras.putLong("target_contact_id", targetContactId);
        extras.putString("path", path);

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendGroupFile(String eucId, String occupantId, long threadId, String path) {

        Intent service = newServiceIntent();
        service.putExtra("type", 6);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putLong("thread_id", threadId);
        extras.putString("path", path);
        // Group file and uri sends use target_occupant_id, unlike the text sends, which use
        // occupant_id.
        extras.putString("target_occupant_id", occupantId);

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendRoomUri(String eucId, long roomId, long targetContactId, Uri uri) {

        String path = resolvePath(uri);

        Intent service = newServiceIntent();
        service.putExtra("type", 3);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putLong("room_id", roomId);
        extras.putLong("target_contact_id", targetContactId);
        extras.putString("path", path);

        service.putExtras(extras);
        context.startService(service);
    }

    public final void sendGroupUri(String eucId, String occupantId, long threadId, Uri uri) {

        String path = resolvePath(uri);
        Intent service = newServiceIntent();
        service.putExtra("type", 7);

        Bundle extras = new Bundle();
        extras.putString("euc_id", eucId);
        extras.putLong("thread_id", threadId);
        extras.putString("path", path);
        extras.putString("target_occupant_id", occupantId);

        service.putExtras(extras);
        context.startService(service);
    }

    /**
     * Returns a local file path for the uri, or null when none can be found.
     */
    private String resolvePath(Uri uri) {
        String path = null;
        String scheme = uri.getScheme();
        // android.resource uris are queried for the DATA column; file uris give their path
        // directly.
        if ("android.resource".equals(scheme)) {
            Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), uri, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0) {
                        path = cursor.getString(dataIndex);
                    }
                }
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        }

        // Any uri still without a path, whatever its scheme, is tried once more through a content
        // query.
        if (path == null) {
            // try to lookup through query
            Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), uri, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Leaves the path null if the result has no DATA column.
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0) {
                        path = cursor.getString(dataIndex);
                    }
                }
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return path;
    }
}
