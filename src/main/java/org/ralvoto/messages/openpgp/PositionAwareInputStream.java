package org.ralvoto.messages.openpgp;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The input stream of a key or file being imported.
 */
public class PositionAwareInputStream extends FilterInputStream {

    public PositionAwareInputStream(InputStream in) {
        super(in);
    }
}
