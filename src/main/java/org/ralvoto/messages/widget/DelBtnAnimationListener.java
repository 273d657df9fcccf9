package org.ralvoto.messages.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the delete button once its exit animation has run.
 */
final class DelBtnAnimationListener implements Animation.AnimationListener {
	final MyKeyDetailItemView view;

	DelBtnAnimationListener(MyKeyDetailItemView view) {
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
		view.deleteButton.setVisibility(View.GONE);
	}
}
