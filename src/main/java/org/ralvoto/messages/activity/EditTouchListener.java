/*
 * Touch handler for the comment input that returns the screen to typing mode. It makes the list
 * always scroll to new items, sets inputMode to 0 and focuses the input. When SMS emoji are
 * enabled, it also resets the smiley icon and hides the emoji panel. Finally it sets the window to
 * resize for the soft keyboard.
 */
package org.ralvoto.messages.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class EditTouchListener implements View.OnTouchListener {

    final CommentListActivity activity;

    EditTouchListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        activity.commentList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        activity.inputMode = 0;
        activity.editText.requestFocus();
        if (MessageUtils2.isSmsEmoji(activity.context)) {
            activity.smileyButton.setImageResource(R.drawable.smily_black);
            activity.emojiKeyboardLayout.setVisibility(View.GONE);
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returning false leaves the event unconsumed, so the input still receives and handles the
        // touch itself.
        return false;
    }
}
