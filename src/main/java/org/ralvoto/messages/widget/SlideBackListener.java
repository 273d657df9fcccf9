package org.ralvoto.messages.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the "slide to cancel" area after it has slid away at the end of a recording, and lets the
 * next press record again.
 */
final class SlideBackListener implements Animation.AnimationListener {
	final FmRecordEditText view;

	SlideBackListener(FmRecordEditText view) {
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
		view.slideToCancelLayout.setVisibility(View.GONE);
		view.touchEnabled = true;
	}
}
