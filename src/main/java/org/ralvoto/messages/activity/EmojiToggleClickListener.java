/*
 * Toggles the comment input between the emoji panel and the soft keyboard, based on the activity's
 * inputMode. Leaving emoji mode hides the panel, swaps the icon, lets the window resize for the
 * keyboard and shows the keyboard. Entering emoji mode shows the panel, binds it to the input,
 * stops window resizing and hides the keyboard. Both paths keep the list scrolled to its newest
 * item.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import mobi.ralvoto.emoji.EmojiManager;

import org.ralvoto.messages7.R;

final class EmojiToggleClickListener implements View.OnClickListener {

    final CommentListActivity activity;

    EmojiToggleClickListener(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // inputMode 1: emoji panel shown, 0: soft keyboard
        if (activity.inputMode == 1) {
            activity.inputMode = 0;
            activity.smileyButton.setImageResource(R.drawable.smily_black);
            activity.emojiKeyboardLayout.setVisibility(View.GONE);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);
            EmojiManager.getInstance().showKeyboard((View) activity.editText);
            activity.commentList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else if (activity.inputMode == 0) {
            activity.inputMode = 1;
            activity.smileyButton.setImageResource(R.drawable.keyboard_black);
            activity.emojiKeyboardLayout.setVisibility(View.VISIBLE);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_NOTHING);
            activity.emojiKeyboard.bindEditText(activity.editText);
            EmojiManager.getInstance().hideKeyboard(activity.editText);
            activity.commentList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }
}
