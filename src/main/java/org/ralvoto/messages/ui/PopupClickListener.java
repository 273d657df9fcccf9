/*
 * On click, shows the slide view's controller when one is set, and does nothing otherwise.
 */
package org.ralvoto.messages.ui;

import android.view.View;

final class PopupClickListener implements View.OnClickListener {
	final SlideView slideView;
	PopupClickListener(SlideView slideView) { this.slideView = slideView; }

	@Override public final void onClick(View v) {
		if (this.slideView.controller != null) {
			this.slideView.controller.show();
		}
	}
}
