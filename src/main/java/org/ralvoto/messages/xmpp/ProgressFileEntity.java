/*
 * Streams a file, or its tail from an offset, as an HTTP request body while reporting progress to
 * a ThrottledProgressListener; a false answer from the listener stops the copy. Length is counted
 * from the offset but progress from the file's start. Resuming at 4000 of a 10000-byte file sends
 * 6000 bytes and reports values up to 10000.
 */
package org.ralvoto.messages.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public final class ProgressFileEntity extends AbstractHttpEntity implements
		Cloneable {

	protected final File file;
	long totalLength;
	long bytesWritten = -1L;
	long offset = 0;
	ThrottledProgressListener listener;

	public ProgressFileEntity(File file, String content_type, long offset,
			ThrottledProgressListener listener) {
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		// A zero or negative offset means the whole file is sent.
		if (offset <= 0) {
			offset = 0;
		}
		this.offset = offset;
		this.totalLength = file.length();
		this.setContentType(content_type);
		this.listener = listener;
		bytesWritten = 0;
	}

	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		return totalLength - offset;
	}

	public InputStream getContent() throws IOException {
		return new FileInputStream(this.file);
	}

	public void writeTo(final OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		InputStream instream = new FileInputStream(this.file);
		try {
			byte[] tmp = new byte[4096];
			int l;
			if (offset > 0) {
				instream.skip(offset);
			}
			while ((l = instream.read(tmp)) != -1) {
				outstream.write(tmp, 0, l);
				bytesWritten += l;
				outstream.flush();
				if (listener != null) {
					// The final position is always reported; positions in between only when the
					// listener's throttle allows. A false return ends the body early, shorter than
					// getContentLength.
					if (bytesWritten + offset == totalLength
							|| listener.shouldReportProgress()) {
						boolean result = listener
								.updateProgress(bytesWritten + offset);
						if (!result) {
							break;
						}
					}
				}
			}
		} finally {
			instream.close();
		}
	}

	public boolean isStreaming() {
		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
