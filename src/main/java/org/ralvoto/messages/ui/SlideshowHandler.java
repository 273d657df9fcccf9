/*
 * Handler that shows the slideshow of the activity returned by the base class's getObject, for any
 * message whatever its what code. The second constructor argument goes to the base class; the
 * first goes only into the field.
 */
package org.ralvoto.messages.ui;

import android.os.Message;

final class SlideshowHandler extends ActivityHandler2 {
	final SlideshowActivity activity;
	SlideshowHandler(SlideshowActivity slideshowActivity, SlideshowActivity slideshowActivity0) {
		super(slideshowActivity0);  this.activity = slideshowActivity;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// When getObject returns null, the message is ignored.
		SlideshowActivity target = (SlideshowActivity)this.getObject();
		if(target != null) {
			target.showSlideshow();
		}
	}
}
