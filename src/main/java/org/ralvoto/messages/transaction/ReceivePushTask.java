package org.ralvoto.messages.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.mms.pdu.DeliveryInd;
import org.ralvoto.messages.mms.pdu.GenericPdu;
import org.ralvoto.messages.mms.pdu.NotificationInd;
import org.ralvoto.messages.mms.pdu.PduParser;
import org.ralvoto.messages.mms.pdu.ReadOrigInd;
import org.ralvoto.messages.provider.SmsMmsManager;

/**
 * Stores a pushed MMS PDU in the phone's MMS store: a notification (new MMS waiting) unless one
 * with the same content location is there already, or a delivery / read report on the thread
 * of the sent message. Then the local store and the notification are brought up to date.
 */
final class ReceivePushTask extends AsyncTask<Intent, Void, Void> {
    private static final Uri INBOX_URI = Uri.parse("content://mms/inbox");

    final PushReceiver receiver;
    final Context context;

    ReceivePushTask(PushReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Intent... intents) {
        byte[] pushData = intents[0].getByteArrayExtra("data");
        GenericPdu pdu;
        try {
            pdu = new PduParser(pushData).parse();
        } catch (PduParseException e) {
            Log.e("ReceivePushTask", "Invalid PUSH data", e);
            return null;
        } catch (RuntimeException e) {
            Log.e("ReceivePushTask", "Invalid PUSH data", e);
            return null;
        }
        int type = pdu.getMessageType();
        ContentValues values = new ContentValues();
        values.put("m_type", Integer.valueOf(type));
        values.put("msg_box", Integer.valueOf(1));
        values.put("date", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("read", Integer.valueOf(type == 130 ? 0 : 1));
        values.put("seen", Integer.valueOf(type == 130 ? 0 : 1));
        if (pdu.getTransactionId() != null) {
            values.put("tr_id", new String(pdu.getTransactionId()));
        }
        switch (type) {
            case 134:
            case 136: {
                long threadId = PushReceiver.findThreadId(context, pdu, type);
                if (threadId == -1L) {
                    return null;
                }
                byte[] messageId = type == 134 ? ((DeliveryInd) pdu).getMessageId() : ((ReadOrigInd) pdu).getMessageId();
                values.put("thread_id", Long.valueOf(threadId));
                values.put("m_id", new String(messageId));
                if (type == 134) {
                    values.put("st", Integer.valueOf(((DeliveryInd) pdu).getStatus()));
                } else {
                    values.put("read_status", Integer.valueOf(((ReadOrigInd) pdu).getReadStatus()));
                }
                context.getContentResolver().insert(INBOX_URI, values);
                break;
            }
            case 130: {
                NotificationInd ind = (NotificationInd) pdu;
                if (PushReceiver.hasContentLocation(context, ind)) {
                    return null;
                }
                values.put("ct_l", new String(ind.getContentLocation()));
                if (ind.getSubject() != null) {
                    values.put("sub", new String(ind.getSubject()));
                }
                if (ind.getExpiry() >= 0L) {
                    values.put("exp", Long.valueOf(ind.getExpiry()));
                }
                if (ind.getMessageSize() >= 0L) {
                    values.put("m_size", Long.valueOf(ind.getMessageSize()));
                }
                Uri uri = context.getContentResolver().insert(INBOX_URI, values);
                if (uri != null && ind.getFrom() != null) {
                    ContentValues addr = new ContentValues();
                    addr.put("address", new String(ind.getFrom()));
                    addr.put("type", Integer.valueOf(137));
                    addr.put("charset", Integer.valueOf(106));
                    context.getContentResolver().insert(Uri.parse("content://mms/"
                            + uri.getLastPathSegment() + "/addr"), addr);
                }
                break;
            }
            default:
                Log.e("ReceivePushTask", "Received unrecognized PDU, type " + type);
                return null;
        }
        SmsMmsManager.getInstance(context).syncMessages();
        MessagingNotification.notifyAsync(context, true, false);
        return null;
    }
}
