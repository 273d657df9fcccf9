package org.ralvoto.messages.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the room screen's input go to the screen, which brings the soft keyboard back.
 */
final class EucInputTouchListener implements View.OnTouchListener {
    final EucMessageActivity activity;

    EucInputTouchListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.activity.onTouch(v, event);
    }
}
