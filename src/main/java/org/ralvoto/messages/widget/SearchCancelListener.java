/*
 * Ends search on click: hides the cover list view (8 is GONE), clears the global searching flag,
 * then calls cancelSearch.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import org.ralvoto.messages.RalvotoMessage;

final class SearchCancelListener implements View.OnClickListener {
	final PullDownView pullDownView;

	SearchCancelListener(PullDownView view) {
		super();
		this.pullDownView = view;
	}

	@Override
	public void onClick(View clicked) {
		this.pullDownView.setCoverListViewVisiable(8);
		RalvotoMessage.mIsSearching = false;
		this.pullDownView.cancelSearch();
	}
}
