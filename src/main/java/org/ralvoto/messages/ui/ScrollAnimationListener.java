package org.ralvoto.messages.ui;

import android.view.animation.Animation;

/**
 * Spring-back of CustomerScrollView: no dragging while it runs, and the content is laid out at
 * its original place once it ends.
 */
final class ScrollAnimationListener implements Animation.AnimationListener {
    final CustomerScrollView scrollView;

    ScrollAnimationListener(CustomerScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.scrollView.moveEnabled = false;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.scrollView.contentView.clearAnimation();
        this.scrollView.contentView.layout(this.scrollView.originalRect.left, this.scrollView.originalRect.top,
                this.scrollView.originalRect.right, this.scrollView.originalRect.bottom);
        this.scrollView.moveEnabled = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
