/*
 * Opens search on click unless the app is in edit mode or the cover search header background is
 * visible (0 is VISIBLE). Otherwise it shows the search view and forwards the click to
 * searchClickListener.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import org.ralvoto.messages.RalvotoMessage;

final class PullDownClickListener implements View.OnClickListener {
	final PullDownView pullDownView;

	PullDownClickListener(PullDownView view) {
		super();
		this.pullDownView = view;
	}

	@Override
	public void onClick(View clicked) {
		if(!RalvotoMessage.sIsEdit && this.pullDownView.coverSearchHeadBg.getVisibility() != 0) {
			this.pullDownView.searchView.setVisibility(View.VISIBLE);
			this.pullDownView.searchClickListener.onClick(this.pullDownView.scrollLayout);
		}
	}
}
