/*
 * Parses the slideshow at a Uri into the activity's slideshow field, then sends a message with
 * what 1 to the activity's handler, which shows it. A parse failure is logged and no message is
 * sent.
 */
package org.ralvoto.messages.ui;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.model.PduBody;

final class SlideLoadTask implements Runnable {
	
	final SlideshowActivity activity;
	final Uri uri;

	SlideLoadTask(SlideshowActivity activity, Uri uri) {

		this.activity = activity;
		
		this.uri = uri;
	}

	@Override
	public final void run() {
		
		try {
			// The field is assigned before the message is sent, so the handler finds the loaded
			// slideshow.
			activity.slideshow = PduBody.load(activity, uri);
			Message msg = new Message();
			msg.what = 1;
			activity.handler.sendMessage(msg);
		} catch (PduParseException e) {
			Log.e("SlideshowActivity", "Cannot present the slide show.", e);
			return;
		}
	}
}
