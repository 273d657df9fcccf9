package mobi.ralvoto.emoji.widget;

import android.view.View;

/**
 * A listener to handle 'BACKSPACE' click event for {@link EmojiKeyboard}.
 */
final class BackspaceListener implements View.OnClickListener {
    final EmojiKeyboard keyboard;

    BackspaceListener(EmojiKeyboard emojiKeyboard) {
        keyboard = emojiKeyboard;
    }

    /**
     * Each click removes one character through a key event, so the EditText handles what gets
     * deleted.
     */
    @Override
    public final void onClick(View view) {
        keyboard.delChar();
    }
}
