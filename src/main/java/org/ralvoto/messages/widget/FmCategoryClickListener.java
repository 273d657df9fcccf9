/*
 * Click listener that asks its category view to add a new item each time it is clicked.
 */
package org.ralvoto.messages.widget;

import android.view.View;

final class FmCategoryClickListener implements View.OnClickListener {
	final FmContactDetailItemCategoryView view;

	FmCategoryClickListener(FmContactDetailItemCategoryView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View view) {
		this.view.addNewItem();
	}
}
