package org.ralvoto.messages.transaction;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ralvoto.messages.mms.pdu.PduBodyContents;
import org.ralvoto.messages.mms.pdu.PduParser;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.provider.SmsMmsManager;

/**
 * Retrieves the MMS behind a notification (intent extras "uri", content://mms/#, and "type" 1):
 * the message is fetched from its content location and its parts are stored with the local
 * copy; while it runs the notification is marked downloading (st 129), a failed retrieval marks
 * it as not downloaded (st 135) and tells the user.
 */
public class TransactionService extends Service {
    private static final int RETRIEVE = 1;
    private static final String LOCAL_MMS = "content://org.ralvoto.messages.provider.mms";

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("TransactionService");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Intent intent = (Intent) msg.obj;
                if (intent != null && intent.getIntExtra("type", -1) == RETRIEVE) {
                    String uri = intent.getStringExtra("uri");
                    if (uri != null) {
                        retrieve(Uri.parse(uri));
                    }
                }
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void retrieve(Uri uri) {
        String location = null;
        Cursor cursor = getContentResolver().query(uri, new String[] { "ct_l" }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    location = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        boolean done = false;
        if (location != null) {
            // 129: downloading, as the message list shows it
            ContentValues downloading = new ContentValues();
            downloading.put("st", Integer.valueOf(129));
            getContentResolver().update(uri, downloading, null, null);
            try {
                byte[] pdu = download(location);
                PduParser parser = new PduParser(pdu);
                parser.parse();
                PduBodyContents body = parser.parseParts();
                Uri partsUri = Uri.parse(LOCAL_MMS + "/" + uri.getLastPathSegment() + "/part");
                for (int i = 0; i < body.getPartsNum(); i++) {
                    PduPart part = body.getPart(i);
                    ContentValues values = new ContentValues();
                    String type = part.getContentType() == null ? "application/octet-stream" : new String(part.getContentType());
                    values.put("ct", type);
                    values.put("seq", Integer.valueOf(i));
                    if (part.getName() != null) {
                        values.put("name", new String(part.getName()));
                    }
                    if (part.getContentLocation() != null) {
                        values.put("cl", new String(part.getContentLocation()));
                    }
                    if (type.startsWith("text/")) {
                        values.put("text", new String(part.getData(), "UTF-8"));
                        getContentResolver().insert(partsUri, values);
                    } else {
                        org.ralvoto.messages.mms.pdu.PduStore.getInstance(this)
                                .persistPart(part, Long.parseLong(uri.getLastPathSegment()));
                    }
                }
                ContentValues retrieved = new ContentValues();
                retrieved.put("m_type", Integer.valueOf(132));
                retrieved.putNull("st");
                getContentResolver().update(uri, retrieved, null, null);
                done = true;
            } catch (Exception e) {
                Log.e("TransactionService", "Retrieval failed: " + uri, e);
            }
        }
        if (!done) {
            ContentValues failed = new ContentValues();
            failed.put("st", Integer.valueOf(135));
            getContentResolver().update(uri, failed, null, null);
        }
        SmsMmsManager.getInstance(getApplicationContext()).syncMessages();
        MessagingNotification.updateAllNotifications(getApplicationContext());
        if (!done) {
            MessagingNotification.notifyDownloadFailed(getApplicationContext(), threadId(uri));
        }
    }

    /** The thread of the local copy of the message, 0 when there is none. */
    private long threadId(Uri uri) {
        Cursor cursor = getContentResolver().query(Uri.parse(LOCAL_MMS + "/" + uri.getLastPathSegment()),
                new String[] { "thread_id" }, null, null, null);
        if (cursor == null) {
            return 0L;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    private static byte[] download(String location) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return MmsMessageSender.read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
