package org.ralvoto.messages.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

/**
 * The smiley button: switches between the emoji panel and the soft keyboard; with the emoji
 * keyboard turned off in the settings it is a camera button.
 */
final class SmileyClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    SmileyClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!MessageUtils2.isSmsEmoji(this.activity.appContext)) {
            new CameraClickListener(this.activity).onClick(v);
            return;
        }
        if (this.activity.emojiMode == ComposeMessageActivity.EMOJI_KEYBOARD) {
            this.activity.emojiMode = ComposeMessageActivity.SYSTEM_KEYBOARD;
            this.activity.smileyButton.setImageResource(R.drawable.smily_black);
            this.activity.emojiKeyboardLayout.setVisibility(View.GONE);
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EmojiManager.getInstance().showKeyboard(this.activity.messageEditor);
        } else {
            this.activity.emojiMode = ComposeMessageActivity.EMOJI_KEYBOARD;
            this.activity.smileyButton.setImageResource(R.drawable.keyboard_black);
            this.activity.emojiKeyboardLayout.setVisibility(View.VISIBLE);
            // The panel takes the keyboard's place, so the layout stays still.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            this.activity.emojiKeyboard.bindEditText(this.activity.messageEditor);
            EmojiManager.getInstance().hideKeyboard(this.activity.messageEditor);
        }
        this.activity.mHistoryList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
}
