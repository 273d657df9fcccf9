/*
 * Keeps at most one of the three wheel pickers (language, category and age) open. When one is
 * shown, the other two are hidden and the shown picker's wheel is handed to the scroll view
 * through setSexView. When a wheel hides, the scroll view's reference is cleared.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class SexWheelListener implements org.ralvoto.messages.acc.view.WheelSelectCallback {
    final CreateAccActivity activity;

    SexWheelListener(CreateAccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onWheelShown(View view) {
        // Views are compared by identity, so a view that matches none of the three hides all
        // three.
        if (activity.languageView == view) {
            activity.scrollView.setSexView(activity.languageView.getWheelView());
        } else {
            activity.languageView.hideWheel();
        }

        if (activity.categoryView == view) {
            activity.scrollView.setSexView(activity.categoryView.getWheelView());
        } else {
            activity.categoryView.hideWheel();
        }

        if (activity.ageView == view) {
            activity.scrollView.setSexView(activity.ageView.getWheelView());
        } else {
            activity.ageView.hideWheel();
        }
    }

    @Override
    public final void onWheelHidden() {
        activity.scrollView.setSexView(null);
    }
}
