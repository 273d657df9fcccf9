package org.ralvoto.messages.model;

import java.io.UnsupportedEncodingException;

/**
 * The text of a slide.
 */
public class TextPart extends Model {
    private final String contentType;
    private String text;

    public TextPart(String contentType, String text) {
        this.contentType = contentType;
        this.text = text == null ? "" : text;
    }

    public String getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    public byte[] getBytes() {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
