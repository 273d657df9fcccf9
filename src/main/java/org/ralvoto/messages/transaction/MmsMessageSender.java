package org.ralvoto.messages.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.ralvoto.messages.mms.MmsException;
import org.ralvoto.messages.mms.pdu.GenericPdu;
import org.ralvoto.messages.mms.pdu.PduBodyContents;
import org.ralvoto.messages.mms.pdu.PduComposer;
import org.ralvoto.messages.mms.pdu.PduParser;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.util.MessageUtils2;

/**
 * Sends a multimedia message: it goes into the phone's MMS outbox with its addresses and parts,
 * then as an m-send.req to the carrier's MMSC; the MMSC's m-send.conf moves it to the sent box.
 */
public class MmsMessageSender implements MessageSender {
    /** The carrier's MMSC, the address of its MMS access point. */
    private static final String MMSC = "http://mmsc.example/";

    private final Context context;
    private final String[] dests;
    private final String subject;
    private final PduBodyContents body;

    public MmsMessageSender(Context context, String[] dests, String subject, PduBodyContents body) {
        this.context = context;
        this.dests = dests;
        this.subject = subject;
        this.body = body;
    }

    public boolean sendMessage(long threadId) throws MmsException {
        ContentResolver resolver = context.getContentResolver();
        String transactionId = "T" + Long.toHexString(System.currentTimeMillis());
        String from = MessageUtils2.getMyNumber(context);
        ContentValues values = new ContentValues();
        // The phone store's own thread of the recipients, as a phone files a sent MMS.
        values.put("thread_id", Long.valueOf(Telephony.Threads.getOrCreateThreadId(context,
                new HashSet<String>(Arrays.asList(dests)))));
        values.put("m_type", Integer.valueOf(128));
        values.put("sub", subject);
        values.put("ct_t", "application/vnd.wap.multipart.mixed");
        values.put("tr_id", transactionId);
        values.put("read", Integer.valueOf(1));
        values.put("seen", Integer.valueOf(1));
        Uri uri = resolver.insert(Uri.parse("content://mms/outbox"), values);
        if (uri == null) {
            throw new MmsException("Cannot store the outgoing message");
        }
        try {
            ContentValues address = new ContentValues();
            // The MMSC fills in the sender; the phone stores the token for it.
            address.put("address", "insert-address-token");
            address.put("type", Integer.valueOf(137));
            resolver.insert(Uri.withAppendedPath(uri, "addr"), address);
            for (int i = 0; i < dests.length; i++) {
                address.put("address", dests[i]);
                address.put("type", Integer.valueOf(151));
                resolver.insert(Uri.withAppendedPath(uri, "addr"), address);
            }
            for (int i = 0; i < body.getPartsNum(); i++) {
                PduPart part = body.getPart(i);
                if (part.getData() == null) {
                    part.setData(read(resolver.openInputStream(part.getDataUri())));
                }
                String type = new String(part.getContentType());
                ContentValues row = new ContentValues();
                row.put("ct", type);
                row.put("seq", Integer.valueOf(i));
                row.put("cl", new String(part.getContentLocation()));
                if (type.startsWith("text/")) {
                    row.put("text", new String(part.getData(), "UTF-8"));
                }
                Uri stored = resolver.insert(Uri.withAppendedPath(uri, "part"), row);
                if (!type.startsWith("text/")) {
                    OutputStream out = resolver.openOutputStream(stored);
                    out.write(part.getData());
                    out.close();
                }
            }
            GenericPdu conf = new PduParser(post(PduComposer.makeSendReq(transactionId, from, dests, subject, body)))
                    .parse();
            byte[] messageId = conf.getTextValue(GenericPdu.MESSAGE_ID);
            if (messageId == null) {
                throw new IOException("The MMSC refused the message");
            }
            ContentValues sent = new ContentValues();
            sent.put("msg_box", Integer.valueOf(2));
            sent.put("m_id", new String(messageId));
            resolver.update(uri, sent, null, null);
        } catch (IOException e) {
            // It stays in the outbox with a permanent error: the list marks it failed, to resend;
            // that is how the failure shows, not as an error of the message itself.
            ContentValues failed = new ContentValues();
            failed.put("resp_st", Integer.valueOf(224));
            resolver.update(uri, failed, null, null);
            e.printStackTrace();
        } finally {
            SmsMmsManager.getInstance(context.getApplicationContext()).syncMessages();
        }
        return false;
    }

    private static byte[] post(byte[] pdu) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MMSC).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(pdu);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No data");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
