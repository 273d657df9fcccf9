package org.ralvoto.messages.mms.pdu;

import java.io.ByteArrayOutputStream;

/**
 * Writes an m-send.req (OMA MMS encapsulation, WSP encoding): its headers, then its parts as a
 * multipart/mixed body.
 */
public final class PduComposer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private PduComposer() {
    }

    /**
     * The request for a message from the number from (empty: the MMSC inserts it) to the numbers
     * or e-mail addresses to; subject may be null.
     */
    public static byte[] makeSendReq(String transactionId, String from, String[] to, String subject,
                                     PduBodyContents body) {
        PduComposer pdu = new PduComposer();
        ByteArrayOutputStream out = pdu.out;
        out.write(GenericPdu.MESSAGE_TYPE);
        out.write(0x80); // m-send-req
        pdu.text(GenericPdu.TRANSACTION_ID, PduStore.getBytes(transactionId));
        out.write(GenericPdu.MMS_VERSION);
        out.write(0x92); // 1.2
        out.write(GenericPdu.FROM);
        if (from == null || from.length() == 0) {
            out.write(1);
            out.write(0x81); // insert-address-token
        } else {
            byte[] address = PduStore.getBytes(from + "/TYPE=PLMN");
            pdu.valueLength(address.length + 2);
            out.write(0x80); // address-present-token
            out.write(address, 0, address.length);
            out.write(0);
        }
        for (int i = 0; i < to.length; i++) {
            pdu.text(GenericPdu.TO, PduStore.getBytes(to[i].indexOf('@') < 0 ? to[i] + "/TYPE=PLMN" : to[i]));
        }
        if (subject != null) {
            byte[] text = subject.getBytes(java.nio.charset.Charset.forName("UTF-8"));
            out.write(GenericPdu.SUBJECT);
            pdu.valueLength(text.length + 2);
            out.write(0xEA); // utf-8
            out.write(text, 0, text.length);
            out.write(0);
        }
        out.write(0x84); // content type, the last header
        out.write(0xA3); // application/vnd.wap.multipart.mixed
        pdu.uintvar(body.getPartsNum());
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            PduComposer headers = new PduComposer();
            if ("text/plain".equals(new String(part.getContentType()))) {
                headers.out.write(new byte[] { 3, (byte) 0x83, (byte) 0x81, (byte) 0xEA }, 0, 4); // charset utf-8
            } else {
                headers.out.write(part.getContentType(), 0, part.getContentType().length);
                headers.out.write(0);
            }
            if (part.getContentLocation() != null) {
                headers.text(0x8E, part.getContentLocation());
            }
            pdu.uintvar(headers.out.size());
            pdu.uintvar(part.getData().length);
            out.write(headers.out.toByteArray(), 0, headers.out.size());
            out.write(part.getData(), 0, part.getData().length);
        }
        return out.toByteArray();
    }

    private void text(int field, byte[] text) {
        out.write(field);
        out.write(text, 0, text.length);
        out.write(0);
    }

    private void valueLength(int length) {
        if (length > 30) {
            out.write(0x1F);
            uintvar(length);
        } else {
            out.write(length);
        }
    }

    private void uintvar(int value) {
        int shift = 28;
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(0x80 | ((value >>> shift) & 0x7F));
        }
        out.write(value & 0x7F);
    }
}
