/*
 * Click listener that calls showDatePicker on the FmContactDetailItemView it was built with.
 */
package org.ralvoto.messages.widget;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	final FmContactDetailItemView view;

	DeleteClickListener(FmContactDetailItemView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View view) {
		FmContactDetailItemView.showDatePicker(this.view);
	}
}
