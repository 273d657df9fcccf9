package org.ralvoto.messages.acc.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps skip() going until it has skipped byteCount bytes or reached the end of the stream,
 * instead of returning a short count early.
 */
final class SkipSafeInputStream extends FilterInputStream {

	public SkipSafeInputStream(InputStream is) {
		super(is);
	}

	@Override
	public final long skip(long byteCount) throws IOException {
		long skipped = 0;
		for (; skipped < byteCount;) {
			long skipped1 = this.in.skip(byteCount - skipped);
			// when the wrapped stream skips nothing, read one byte to detect the end
			if (skipped1 == 0) {
				int read = read();
				if (read < 0) {
					break;
				} else {
					skipped1 = 1;
				}
			}

			skipped += skipped1;
		}

		return skipped;
	}
}
