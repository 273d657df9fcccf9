package mobi.ralvoto.emoji;

import android.view.View;

/**
 * Switches between the emoji keyboard and the soft keyboard.
 */
final class ToggleImageClickListener implements View.OnClickListener {
    final RalvotoEmoji activity;

    ToggleImageClickListener(RalvotoEmoji activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.keyboardVisible) {
            activity.keyboardContainer.setVisibility(View.GONE);
            activity.keyboardVisible = false;
            EmojiManager.getInstance().showKeyboard(activity.inputEditText);
        } else {
            EmojiManager.getInstance().hideKeyboard(activity.inputEditText);
            activity.keyboardContainer.setVisibility(View.VISIBLE);
            activity.keyboardVisible = true;
        }
    }
}
