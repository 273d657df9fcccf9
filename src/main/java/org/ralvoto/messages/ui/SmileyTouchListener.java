package org.ralvoto.messages.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the smiley button while it is pressed; the click itself goes on to SmileyClickListener.
 */
final class SmileyTouchListener implements View.OnTouchListener {
    final ComposeMessageActivity activity;

    SmileyTouchListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5F);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0F);
                break;
            default:
                break;
        }
        return false;
    }
}
