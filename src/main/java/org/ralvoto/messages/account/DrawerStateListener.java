/*
 * Acts only when the drawer opens. It hides the soft keyboard and makes the left drawer content
 * focusable, including in touch mode, so that content can take focus. The closed, slide and
 * state-change callbacks do nothing.
 */
package org.ralvoto.messages.account;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class DrawerStateListener implements DrawerLayout.DrawerListener {

    final AccActivity activity;

    DrawerStateListener(AccActivity as) {
        activity = as;
    }

    @Override
    public final void onDrawerClosed(View view) {

    }

    @Override
    public final void onDrawerOpened(View view) {
        AccActivity.hideSoftInput(activity);
        activity.leftContent.setFocusable(true);
        activity.leftContent.setFocusableInTouchMode(true);
    }

    @Override
    public final void onDrawerSlide(View view, float f) {

    }

    @Override
    public final void onDrawerStateChanged(int i) {

    }

}
