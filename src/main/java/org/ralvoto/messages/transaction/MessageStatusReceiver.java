/*
 * Handles an app-specific status broadcast for a sent SMS. The intent's data URI names the
 * original message, and its extras carry the report PDU. loadStatusMessage finds that message,
 * writes the report's status into it through the status URI, and returns the parsed report.
 * onReceive then asks SmsMmsManager to sync and posts a notification when the status counts as
 * success. Broadcasts with any other action are ignored.
 */
package org.ralvoto.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;

/**
 * Receives SMS status reports and updates the status of the referenced message.
 */
public class MessageStatusReceiver extends BroadcastReceiver {
    /**
     * Only the row id is needed, because it is appended to STATUS_URI to address the status
     * update.
     */
    private static final String[] SMS_STATUS_PROJECTION = new String[] { "_id" };
    private static final Uri STATUS_URI = Uri.parse("content://sms/status");

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("org.ralvoto.messages.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED".equals(action)) {
            Uri messageUri = intent.getData();
            Bundle extras = intent.getExtras();
            byte[] pdu = null;
            if (extras != null) {
                pdu = (byte[]) extras.get("pdu");
            }

            SmsMessage sms = loadStatusMessage(context, messageUri, pdu);
            // The app's store takes the status now, before the notification and the list read it there.
            SmsMmsManager.getInstance(context.getApplicationContext()).syncMessages();

            int status = sms.getStatus();
            // Report status values below 32 are treated as success. Other values still update the
            // stored status but raise no notification.
            if (status < 32) {
                // Success.
                MessagingNotification.notifyAsync(context, true, sms.isStatusReportMessage());
            }
        }
    }

    /**
     * If the referenced URI matches no row, only an error is logged and the parsed report is still
     * returned. onReceive then goes on to sync and may notify.
     */
    private static SmsMessage loadStatusMessage(final Context context,
            final Uri referencedSmsUri, final byte[] pdu) {
        // Get original message
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), referencedSmsUri,
                SMS_STATUS_PROJECTION, null, null, null);

        SmsMessage sms = SmsMessage.createFromPdu(pdu);
        try {
            // Check if message exists.
            if (cursor.moveToFirst()) {
                int messageId = cursor.getInt(0);

                // Update the message status
                Uri updateUri = ContentUris.withAppendedId(STATUS_URI, messageId);
                int status = sms.getStatus();
                boolean isStatusReport = sms.isStatusReportMessage();
                // The debug line is built only when the Mms tag is loggable at debug level.
                if (Log.isLoggable("Mms", Log.DEBUG)) {
                    log("updateMessageStatus: msgUrl=" + referencedSmsUri + ", status=" + status +
                            ", isStatusReport=" + isStatusReport);
                }

                ContentValues contentValues = new ContentValues(1);
                contentValues.put("status", status);
                SqliteWrapper.update(context, context.getContentResolver(), updateUri,
                        contentValues, null);
            } else {
                error("Can't find message for status update: " + referencedSmsUri);
            }
        } finally {
            // Closing in finally releases the cursor even when the update throws.
            cursor.close();
        }

        return sms;
    }

    private static void error(String message) {
        Log.e("MessageStatusReceiver", "[MessageStatusReceiver] " + message);
    }

    private static void log(String message) {
        Log.d("MessageStatusReceiver", "[MessageStatusReceiver] " + message);
    }
}
