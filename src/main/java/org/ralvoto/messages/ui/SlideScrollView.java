/*
 * Scroll view for a slide that recomputes its scroll range on each layout. It shows the slide
 * view's controller when a scroll reaches the top or reaches or passes the stored range.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.widget.ScrollView;

final class SlideScrollView extends ScrollView {
	final SlideView slideView;
	private int scrollRange;

	SlideScrollView(SlideView slideView, Context context) { super(context); this.slideView = slideView; }

	@Override protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The range is child height minus view height, or 0 when the child fits. A 1200-pixel
		// child in an 800-pixel view gives 400. With no child, the previous range is kept.
		int scrollRange2 = 0;
		if (getChildCount() > 0) {
			int childHeight = getChildAt(0).getHeight();
			int scrollViewMeasuredHeight = getHeight();
			if (scrollViewMeasuredHeight < childHeight) {
				scrollRange2 = childHeight - scrollViewMeasuredHeight;
			}
			scrollRange = scrollRange2;
		}
	}

	// Shows the controller when scrolled to the top or the bottom.
	@Override protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (t == 0 || t >= scrollRange) {
			if (this.slideView.controller != null) {
				this.slideView.controller.show();
			}
		}
	}
}
