package mobi.ralvoto.emoji;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Draws the emojis of the changed text and shows the input's length in the status line.
 */
final class EditTextWatcher implements TextWatcher {
    final RalvotoEmoji activity;
    private int changeStart = 0;
    private int changeEnd = 0;

    EditTextWatcher(RalvotoEmoji activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        changeEnd = start + count;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        EmojiManager manager = EmojiManager.getInstance();
        if (changeEnd > changeStart) {
            manager.applySpans(s, activity.inputEditText, changeStart, changeEnd);
        }
        activity.statusTextView.setText(String.valueOf(s.length()));
    }
}
