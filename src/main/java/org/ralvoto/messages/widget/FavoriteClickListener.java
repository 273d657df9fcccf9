/*
 * On click, passes the item's startTime to updateFavoriteKey on the detail view, unless the item's
 * count is exactly 1, in which case nothing happens.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import org.ralvoto.messages.contact.SpanInfo;

final class FavoriteClickListener implements View.OnClickListener {
	final FmContactDetailItemView view;
	final SpanInfo item;

	FavoriteClickListener(FmContactDetailItemView view, SpanInfo item) {
		this.view = view;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		if (this.item.count != 1)
			this.view.updateFavoriteKey(this.item.startTime);
	}
}
