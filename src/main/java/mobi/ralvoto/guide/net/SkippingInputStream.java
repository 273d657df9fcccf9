/*
 * Wraps an input stream so that skip keeps going until n bytes are passed or the stream ends. This
 * is needed because the wrapped stream may skip fewer bytes than asked.
 */
package mobi.ralvoto.guide.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long n) throws IOException {

        long totalBytes = 0;

        while (totalBytes < n) {

            long bytes = in.skip(n - totalBytes);

            // A zero skip is checked by reading one byte. If that read returns -1, the loop stops
            // at the end of the stream and returns fewer than n.
            if (bytes == 0) {
                if (read() < 0) {
                    break;
                } else {
                    bytes = 1;
                }
            }

            totalBytes += bytes;
        }
        return totalBytes;
    }
}
