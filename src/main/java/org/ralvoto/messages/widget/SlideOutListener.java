package org.ralvoto.messages.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the input row hidden after it has slid out for the "slide to cancel" area.
 */
final class SlideOutListener implements Animation.AnimationListener {
	final FmRecordEditText view;

	SlideOutListener(FmRecordEditText view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.editInputLayout.setVisibility(View.INVISIBLE);
	}
}
