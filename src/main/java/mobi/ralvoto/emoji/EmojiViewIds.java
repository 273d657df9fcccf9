package mobi.ralvoto.emoji;

import mobi.ralvoto.res.R;

/**
 * View ids of the emoji sample screen.
 */
final class EmojiViewIds {
    static final int headerText = R.id.emoji_header_text;
    static final int inputEdit = R.id.emoji_input_edit;
    static final int toggleImage = R.id.emoji_toggle_image;
    static final int keyboardContainer = R.id.emoji_keyboard_container;
    static final int statusText = R.id.emoji_status_text;
    static final int emojiKeyboard = R.id.emoji_keyboard;
    static final int faceButton = R.id.emoji_face_button;
    static final int gifButton = R.id.emoji_gif_button;
    static final int clearButton = R.id.emoji_clear_button;
}
