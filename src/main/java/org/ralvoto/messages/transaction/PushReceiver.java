/*
 * Accepts only WAP push deliveries of MMS type, holds a partial wake lock for up to 5000 ms, and
 * passes the intent to ReceivePushTask. Two static helpers query the MMS provider. findThreadId
 * maps a delivery or read report back to the thread of the sent message with the same message id.
 * hasContentLocation reports whether a notification's download location is already stored.
 */
package org.ralvoto.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.PowerManager;
import android.provider.Telephony.Mms;

import org.ralvoto.messages.mms.pdu.DeliveryInd;
import org.ralvoto.messages.mms.pdu.GenericPdu;
import org.ralvoto.messages.mms.pdu.NotificationInd;
import org.ralvoto.messages.mms.pdu.ReadOrigInd;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;

/**
 * Receives WAP push messages of MMS type and hands them to a background task.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_DELIVER")
                && "application/vnd.wap.mms-message".equals(intent.getType())) {
            PowerManager powerManager = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "MMS PushReceiver");
            // With a timeout the lock releases itself after 5000 ms, so no explicit release is
            // needed here.
            wakeLock.acquire(5000);

            new ReceivePushTask(this, context).execute(intent);
        }
    }

    /**
     * Any type other than 134 is cast to ReadOrigInd, so the pdu must be one of those two kinds.
     * Returns -1 unless exactly one sent message matches.
     */
    static long findThreadId(final Context context, GenericPdu pdu, final int type) {
        String messageId;

        // 134 is the Message-Type of m-delivery-ind
        if (type == 134) {
            messageId = new String(
                    ((DeliveryInd) pdu).getMessageId());
        } else {
            messageId = new String(
                    ((ReadOrigInd) pdu).getMessageId());
        }

        // The message id is escaped with sqlEscapeString because it is concatenated into the
        // selection text.
        StringBuilder buf = new StringBuilder(40).append(Mms.MESSAGE_ID)
                .append('=').append(DatabaseUtils.sqlEscapeString(messageId))
                .append(" AND ").append(Mms.MESSAGE_TYPE)
                // 128 is the Message-Type of m-send-req
                .append('=').append(128);
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), Mms.CONTENT_URI,
                new String[]{Mms.THREAD_ID}, buf.toString(), null, null);

        if (c != null) {
            try {
                // Zero rows or several matching rows both fall through to -1.
                if ((c.getCount() == 1) && c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }

        return -1L;
    }

    static boolean hasContentLocation(final Context context, final NotificationInd ind) {
        byte[] contentLocation = ind.getContentLocation();
        if (contentLocation != null) {
            String selection = "ct_l = ?";
            // A bound argument keeps the location text out of the SQL string; new String decodes
            // it with the platform default charset.
            String[] selectionArgs = new String[]{new String(contentLocation)};

            Cursor cursor = SqliteWrapper.query(context,
                    context.getContentResolver(),
                    Mms.CONTENT_URI, new String[]{Mms._ID},
                    selection, selectionArgs, null);

            // A null cursor or zero rows gives false, as does a notification without a content
            // location.
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        return true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return false;
    }

}
