package org.ralvoto.messages.acc.util;

import android.text.TextUtils;

import org.spongycastle.util.encoders.Base64;

/**
 * A message made of a type, an action and a text, serialized as three colon-separated encoded fields.
 */
public final class ActionMessage {

    public String action;
    public String message;
    public int type = -1;

    public ActionMessage() {

    }

    /**
     * Creates a message of type 0.
     * @param action the action
     * @param describe the message text
     */
    public ActionMessage(String action, String describe) {
        type = 0;
        this.action = action;
        this.message = describe;
    }

    public ActionMessage(String str) {
        // Expects at least three colon-separated fields; fewer makes the index access below throw,
        // and extra colons are ignored.
        String[] items = str.split(":");

        String field = AttachmentCodec.decodeField(items[0]);
        // An empty decoded type field leaves the type at -1 instead of parsing; a non-numeric
        // field makes parseInt throw.
        type = !TextUtils.isEmpty(field) ? Integer.parseInt(field) : -1;

        action = AttachmentCodec.decodeField(items[1]);
        message = AttachmentCodec.decodeField(items[2]);
    }

    @Override
    public String toString() {
        StringBuilder data = new StringBuilder();
        String base64 = null;

        int result = type;
        StringBuilder sb = new StringBuilder();
        sb.append("type").append("=").append(result);
        // The type field is the Base64 of the text "type=N", e.g. type 0 becomes the Base64 of
        // "type=0", so the string constructor must decode it back to that form.
        base64 = Base64.toBase64String(sb.toString().getBytes());

        data.append(base64).append(":")
                .append(AttachmentCodec.encodeField("manageAction", action)).
                append(":").append(AttachmentCodec.encodeField("message", message));

        return data.toString();
    }
}
