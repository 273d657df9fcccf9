/*
 * Applies a stored visibility when an animation ends. For the item's right layout it changes the
 * detail image and refreshes the time layout, for the left head layout it changes the edit image,
 * and for any other view it changes that view itself.
 */
package org.ralvoto.messages.adapter;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements android.view.animation.Animation.AnimationListener {

    final View view;
    final int visibility;
    final PGPKeyListItem listItem;

    HideAnimationListener(PGPKeyListItem listItem, View view1, int i) {
        this.listItem = listItem;
        view = view1;
        visibility = i;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (view == listItem.rightLayout) {
            listItem.detailImage.setVisibility(visibility);
            listItem.updateTimeLayout();
        } else if (view == listItem.leftHeadLayout) {
            listItem.editImage.setVisibility(visibility);
        } else {
            view.setVisibility(visibility);
        }
        // Runs in every branch and removes the finished animation from the animated view.
        view.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
