// Part of the stand-in for the network (StandInServer): the carrier's MMSC at mmsc.example (OMA MMS
// encapsulation over HTTP). A POSTed m-send.req is stored under target/standin/mmsc and answered
// with m-send.conf; for each recipient the MMSC queues the m-notification-ind its push gateway
// would send (GET /wap-push?to=NUMBER takes the oldest one); GET of the content location
// (/<message id>) serves the stored message as m-retrieve.conf.
package org.ralvoto.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;

final class Mmsc {

    static final String PDU_TYPE = "application/vnd.wap.mms-message";

    private static int sequence;

    private Mmsc() {
    }

    static File folder() {
        return new File(StandInServer.dir, "mmsc");
    }

    /** The MMSC's own address, as it writes it into the content location of its notifications. */
    static String baseUrl() {
        return System.getProperty("standin.mmsc", "http://mmsc.example/");
    }

    static Response handle(Request req) throws IOException {
        if ("POST".equals(req.method)) {
            return receive(req);
        }
        if (req.path.equals("/wap-push")) {
            return nextPush(req.param("to"));
        }
        String id = req.path.substring(1);
        File pdu = new File(folder(), id + ".pdu");
        if (!id.matches("[A-Za-z0-9]+") || !pdu.isFile()) {
            return Response.of(404, "no such message");
        }
        return pdu(retrieveConf(id, StandInServer.load(new File(folder(), id + ".properties")),
                StandInServer.readAll(new FileInputStream(pdu))));
    }

    static Response pdu(byte[] data) {
        Response r = new Response();
        r.type = PDU_TYPE;
        r.body = data;
        return r;
    }

    /** Stores an m-send.req. */
    static synchronized Response receive(Request req) throws IOException {
        byte[] d = req.body;
        if (d.length < 2 || (d[0] & 0xFF) != 0x8C) {
            return Response.of(400, "not an MMS PDU");
        }
        if ((d[1] & 0xFF) != 0x80) {
            return Response.of(400, "unexpected message type " + (d[1] & 0xFF));
        }
        Properties message = new Properties();
        List to = new ArrayList();
        StringBuilder shown = new StringBuilder();
        int pos = 2;
        int bodyStart = -1;
        while (pos < d.length) {
            int field = d[pos] & 0xFF;
            int end = skip(d, pos + 1);
            if (field == 0x84) {
                bodyStart = pos;
                break;
            }
            if (field == 0x98) {
                message.setProperty("tr_id", text(d, pos + 1));
            } else if (field == 0x97 || field == 0x82 || field == 0x81) {
                // To, Cc, Bcc: each gets the message; the retrieved copy names the To only
                to.add(text(d, pos + 1));
                if (field == 0x97) {
                    shown.append(shown.length() > 0 ? "," : "").append(text(d, pos + 1));
                }
            } else if (field == 0x89 && (d[valueStart(d, pos + 1)] & 0xFF) == 0x80) {
                message.setProperty("from", text(d, valueStart(d, pos + 1) + 1));
            } else if (field == 0x96) {
                message.setProperty("subject", StandInServer.hex(copy(d, pos, end)));
            }
            pos = end;
        }
        String tr = message.getProperty("tr_id", "");
        if (message.getProperty("from") == null || to.isEmpty() || bodyStart < 0) {
            return pdu(sendConf(tr, bodyStart < 0 ? 0xE2 : 0xE3, null));
        }
        String id = Long.toString(System.currentTimeMillis(), 36) + Integer.toString(++sequence, 36);
        message.setProperty("to", shown.toString());
        message.setProperty("date", String.valueOf(System.currentTimeMillis() / 1000L));
        byte[] content = copy(d, bodyStart, d.length);
        folder().mkdirs();
        write(new File(folder(), id + ".pdu"), content);
        StandInServer.save(new File(folder(), id + ".properties"), message);
        byte[] ind = notificationInd(id, message, content.length);
        for (int i = 0; i < to.size(); i++) {
            File queue = new File(new File(folder(), "push"), number((String) to.get(i)));
            queue.mkdirs();
            write(new File(queue, id + ".pdu"), ind);
        }
        return pdu(sendConf(tr, 0x80, id));
    }

    /** The oldest notification waiting for that number; it leaves the queue. */
    static synchronized Response nextPush(String to) throws IOException {
        if (to == null) {
            return Response.of(400, "to= is needed");
        }
        File[] waiting = StandInServer.list(new File(new File(folder(), "push"), number(to)), ".pdu");
        if (waiting.length == 0) {
            return Response.of(404, "nothing waiting");
        }
        byte[] data = StandInServer.readAll(new FileInputStream(waiting[0]));
        waiting[0].delete();
        return pdu(data);
    }

    /** The queue name of an MMS address ("+1555.../TYPE=PLMN"): its digits (or e-mail address). */
    static String number(String address) {
        int slash = address.indexOf('/');
        return (slash < 0 ? address : address.substring(0, slash)).replaceAll("[^0-9A-Za-z@.]", "");
    }

    static byte[] sendConf(String tr, int status, String id) {
        ByteArrayOutputStream out = header(0x81, tr);
        out.write(0x92);
        out.write(status);
        if (id != null) {
            putText(out, 0x8B, id);
        }
        return out.toByteArray();
    }

    static byte[] notificationInd(String id, Properties message, int size) {
        ByteArrayOutputStream out = header(0x82, id);
        putFrom(out, message.getProperty("from"));
        putSubject(out, message);
        out.write(0x8A);
        out.write(0x80); // personal
        out.write(0x8E);
        putLong(out, size);
        ByteArrayOutputStream expiry = new ByteArrayOutputStream();
        expiry.write(0x81); // relative: a week
        putLong(expiry, 7L * 24 * 3600);
        out.write(0x88);
        out.write(expiry.size());
        out.write(expiry.toByteArray(), 0, expiry.size());
        putText(out, 0x83, baseUrl() + id);
        return out.toByteArray();
    }

    static byte[] retrieveConf(String id, Properties message, byte[] content) {
        ByteArrayOutputStream out = header(0x84, id);
        putText(out, 0x8B, id);
        out.write(0x85);
        putLong(out, Long.parseLong(message.getProperty("date")));
        putFrom(out, message.getProperty("from"));
        for (String to : message.getProperty("to").split(",")) {
            if (to.length() > 0) {
                putText(out, 0x97, to);
            }
        }
        putSubject(out, message);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static ByteArrayOutputStream header(int type, String tr) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        out.write(type);
        putText(out, 0x98, tr);
        out.write(0x8D);
        out.write(0x92); // MMS 1.2
        return out;
    }

    private static void putFrom(ByteArrayOutputStream out, String from) {
        byte[] b = from.getBytes();
        out.write(0x89);
        out.write(b.length + 2);
        out.write(0x80);
        out.write(b, 0, b.length);
        out.write(0);
    }

    private static void putSubject(ByteArrayOutputStream out, Properties message) {
        String hex = message.getProperty("subject");
        for (int i = 0; hex != null && i < hex.length(); i += 2) {
            out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
    }

    private static void putText(ByteArrayOutputStream out, int field, String text) {
        byte[] b = text.getBytes();
        out.write(field);
        out.write(b, 0, b.length);
        out.write(0);
    }

    /** Long-integer: length octet, then big-endian octets. */
    private static void putLong(ByteArrayOutputStream out, long value) {
        int n = 1;
        while (n < 8 && (value >>> (8 * n)) != 0) {
            n++;
        }
        out.write(n);
        for (int i = n - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)));
        }
    }

    /** Position after the header value starting at pos (short integer, value-length form or text). */
    private static int skip(byte[] d, int pos) {
        int first = d[pos] & 0xFF;
        if (first >= 0x80) {
            return pos + 1;
        }
        if (first <= 0x1F) {
            int length = first;
            pos++;
            if (first == 0x1F) {
                length = 0;
                int octet;
                do {
                    octet = d[pos++] & 0xFF;
                    length = (length << 7) | (octet & 0x7F);
                } while ((octet & 0x80) != 0);
            }
            return pos + length;
        }
        while (d[pos] != 0) {
            pos++;
        }
        return pos + 1;
    }

    /** Position after the value-length that starts at pos. */
    private static int valueStart(byte[] d, int pos) {
        if ((d[pos] & 0xFF) < 0x1F) {
            return pos + 1;
        }
        pos++;
        while ((d[pos++] & 0x80) != 0) {
        }
        return pos;
    }

    /** A text value; of an encoded string (value-length, charset, text) the text. */
    private static String text(byte[] d, int pos) {
        if ((d[pos] & 0xFF) <= 0x1F) {
            pos = skip(d, valueStart(d, pos)); // the charset
        }
        if (d[pos] == 0x7F) {
            pos++;
        }
        int start = pos;
        while (d[pos] != 0) {
            pos++;
        }
        return new String(d, start, pos - start);
    }

    private static byte[] copy(byte[] d, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(d, from, out, 0, out.length);
        return out;
    }

    private static void write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
