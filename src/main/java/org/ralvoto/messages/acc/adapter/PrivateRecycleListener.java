/*
 * Recycler hook for the private message list that calls unbind on each AccPrivateMessageListItem
 * as it moves to the scrap heap. Views of other types pass through untouched.
 */
package org.ralvoto.messages.acc.adapter;

import android.view.View;
import android.widget.AbsListView;

import org.ralvoto.messages.acc.view.AccPrivateMessageListItem;

final class PrivateRecycleListener implements AbsListView.RecyclerListener {
	PrivateRecycleListener() {
	}

	@Override
	public final void onMovedToScrapHeap(View view) {
		if (!(view instanceof AccPrivateMessageListItem))
			return;
		AccPrivateMessageListItem listItem = (AccPrivateMessageListItem) view;
		listItem.unbind();
	}
}
