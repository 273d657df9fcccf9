package org.ralvoto.messages.mms.pdu;

import android.net.Uri;

/**
 * One part of a message: its content type, names and where its data is (a URI or bytes).
 */
public class PduPart {
    private byte[] contentType;
    private byte[] name;
    private byte[] filename;
    private byte[] contentLocation;
    private Uri dataUri;
    private byte[] data;

    public PduPart() {
    }

    public byte[] getContentType() {
        return contentType;
    }

    public void setContentType(byte[] contentType) {
        this.contentType = contentType;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    public byte[] getFilename() {
        return filename;
    }

    public void setFilename(byte[] filename) {
        this.filename = filename;
    }

    public byte[] getContentLocation() {
        return contentLocation;
    }

    public void setContentLocation(byte[] contentLocation) {
        this.contentLocation = contentLocation;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    public void setDataUri(Uri dataUri) {
        this.dataUri = dataUri;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
