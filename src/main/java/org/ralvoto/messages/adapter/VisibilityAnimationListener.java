/*
 * Animation listener that applies a visibility value once the animation ends. For the item's
 * rightLayout it changes detailIcon and lays out the time view again, for leftHeadLayout it
 * changes editIcon, and for any other view it changes the view itself.
 */
package org.ralvoto.messages.adapter;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {

    VisibilityAnimationListener(ConversationListItem item, View view, int visibility) {
        owner = item;
        this.view = view;
        this.visibility = visibility;
    }

    final ConversationListItem owner;

    final View view;

    final int visibility;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Compared by identity, so only the exact rightLayout and leftHeadLayout instances get the
        // icon handling.
        if (view == owner.rightLayout) {
            owner.detailIcon.setVisibility(visibility);
            owner.layoutTimeView();
        } else {
            if (view == owner.leftHeadLayout) {
                owner.editIcon.setVisibility(visibility);
            } else {
                view.setVisibility(visibility);
            }
        }
        // Cleared in every branch, after the visibility change.
        view.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
