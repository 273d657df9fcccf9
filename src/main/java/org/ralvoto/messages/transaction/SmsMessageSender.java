package org.ralvoto.messages.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.ralvoto.messages.mms.MmsException;

/**
 * Sends a text as SMS to each destination: the message goes into the phone's queued box (6, whose
 * row reads "Sending"), filed in the phone's thread of all the destinations (a group text in the
 * group's thread), then to SmsManager; the sent result (SendSmsReceiver) moves it to the sent
 * or failed box, and the delivery report reaches MessageStatusReceiver.
 */
public class SmsMessageSender implements MessageSender {
    private static final Uri QUEUED_URI = Uri.parse("content://sms/queued");

    protected final Context context;
    protected final String[] dests;
    protected final String message;
    protected final long threadId;

    public SmsMessageSender(Context context, String[] dests, String message, long threadId) {
        this.context = context;
        this.dests = dests;
        this.message = message;
        this.threadId = threadId;
    }

    public boolean sendMessage(long token) throws MmsException {
        if (message == null || dests == null || dests.length == 0) {
            throw new MmsException("Null message body or have no destination.");
        }
        SmsManager smsManager = SmsManager.getDefault();
        Set<String> recipients = new HashSet<String>(Arrays.asList(dests));
        recipients.remove("");
        Long phoneThreadId = Long.valueOf(Telephony.Threads.getOrCreateThreadId(context, recipients));
        for (int i = 0; i < dests.length; i++) {
            String dest = dests[i];
            if (TextUtils.isEmpty(dest)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("thread_id", phoneThreadId);
            values.put("address", dest);
            values.put("body", message);
            values.put("date", Long.valueOf(System.currentTimeMillis()));
            values.put("read", Integer.valueOf(1));
            values.put("seen", Integer.valueOf(1));
            values.put("type", Integer.valueOf(6));
            Uri uri = context.getContentResolver().insert(QUEUED_URI, values);
            if (uri == null) {
                throw new MmsException("Cannot store the outgoing message to " + dest);
            }
            ArrayList parts = smsManager.divideMessage(message);
            ArrayList sentIntents = new ArrayList(parts.size());
            ArrayList deliveryIntents = new ArrayList(parts.size());
            for (int part = 0; part < parts.size(); part++) {
                Intent sent = new Intent(SmsReceiverService.SMS_SENT_ACTION, uri, context, SendSmsReceiver.class);
                // Only the last part reports the whole message as sent.
                sent.putExtra("last_part", part == parts.size() - 1);
                sentIntents.add(PendingIntent.getBroadcast(context, part, sent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                Intent delivered = new Intent("org.ralvoto.messages.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED",
                        uri, context, MessageStatusReceiver.class);
                deliveryIntents.add(PendingIntent.getBroadcast(context, part, delivered,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            }
            try {
                smsManager.sendMultipartTextMessage(dest, null, parts, sentIntents, deliveryIntents);
            } catch (Exception e) {
                throw new MmsException("SmsManager failed for " + dest, e);
            }
        }
        return false;
    }
}
