package org.ralvoto.messages.openpgp;

import java.io.InputStream;

/**
 * Data to read and how many bytes it has.
 */
public class InputData {

    private final InputStream inputStream;
    private final long size;

    public InputData(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        return size;
    }
}
