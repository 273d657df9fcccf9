/*
 * Chains two animations on the dialog content: when the first one ends, it starts the builder's
 * next animation on the same view.
 */
package cn.belrotor.ioslikeui;

import android.view.animation.Animation;

final class DialogAnimationListener implements Animation.AnimationListener {

    final IPhoneDialog.BuilderEx builder;

    DialogAnimationListener(IPhoneDialog.BuilderEx builder) {
        this.builder = builder;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Resetting lets the same animation object run again on each show, and fill-after keeps
        // the view in its final animated state for 200 ms and beyond.
        builder.nextAnimation.reset();
        builder.nextAnimation.setDuration(200);
        builder.nextAnimation.setFillAfter(true);
        builder.dialog.contentView.startAnimation(builder.nextAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
