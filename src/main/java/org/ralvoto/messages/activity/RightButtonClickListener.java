/*
 * In edit mode, with the right button labelled yes, a click calls click(false) on the activity; in
 * any other state the click finishes the activity.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages7.R;

final class RightButtonClickListener implements View.OnClickListener {
    final CreateAccActivity activity;

    RightButtonClickListener(CreateAccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The button's current label decides the behaviour, so relabelling it changes what a click
        // does.
        String s = activity.getRightButton().getText().toString();

        if (activity.isEdit && activity.getResources().getString(R.string.em_yes).equals(s)) {

            activity.click(false);

        } else {
            activity.finish();
        }
    }
}
