package org.ralvoto.messages.openpgp;

import java.io.InputStream;

/**
 * Data to read; its size is given by the callers but not needed here.
 */
public class InputData {

    private final InputStream inputStream;

    public InputData(InputStream inputStream, long size) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
