package org.ralvoto.messages.widget;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * Image span that also keeps the URI the image came from.
 */
public class UriImageSpan extends ImageSpan {

	/**
	 * Null until setUri is called.
	 */
	private Uri uri;

	/**
	 * Creates a span aligned to the text baseline.
	 * 
	 * @param drawable
	 */
	public UriImageSpan(Drawable drawable) {
		super(drawable, ALIGN_BASELINE);
	}

	/**
	 * 
	 * @return
	 * 		original URI of current span
	 */
	public final Uri getUri() {
		return uri;
	}

	/**
	 * Store original URI in the span.
	 * 
	 * @param uri
	 * 		original URI of current span
	 */
	public final void setUri(Uri uri) {
		this.uri = uri;
	}

}
