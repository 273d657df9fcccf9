package mobi.ralvoto.emoji;

import android.view.View;

/**
 * Tapping the input closes the emoji keyboard in favour of the soft keyboard.
 */
final class EditTextClickListener implements View.OnClickListener {
    final RalvotoEmoji activity;

    EditTextClickListener(RalvotoEmoji activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.keyboardVisible) {
            activity.keyboardContainer.setVisibility(View.GONE);
            activity.keyboardVisible = false;
        }
        EmojiManager.getInstance().showKeyboard(activity.inputEditText);
    }
}
