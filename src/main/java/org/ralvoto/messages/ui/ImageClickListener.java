/*
 * Opens the image whose Uri is stored as the clicked view's tag, using a VIEW intent started from
 * the slideshow activity. Views with no tag are ignored.
 */
package org.ralvoto.messages.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ImageClickListener implements View.OnClickListener {
	
	 final SlideshowActivity activity;

	ImageClickListener(SlideshowActivity slideshowActivity) {   
		this.activity = slideshowActivity; 
	}   

	@Override
	public final void onClick(View view) {
		if(view.getTag() != null) {
			// A non-null tag must be a Uri, or this cast throws ClassCastException.
			Uri uri = (Uri)view.getTag();
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(0x1);
			intent.setType("image/*");
			intent.setData(uri);
			activity.startActivity(intent);
		}
	}
}
