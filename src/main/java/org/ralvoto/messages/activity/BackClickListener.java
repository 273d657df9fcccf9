/*
 * Back-button click handler that first clears the activity's cache map of scanned item lists and
 * then finishes the activity.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final ShowLocalImageFlieActivity activity;
	
	BackClickListener(ShowLocalImageFlieActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.cache.clear();
		activity.finish();
	}

}
