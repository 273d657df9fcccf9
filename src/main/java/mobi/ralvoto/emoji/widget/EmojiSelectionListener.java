/*
 * Handles a tapped emoji in two steps. It first inserts the emoji into the keyboard's bound text
 * field, then records it in EmojiManager's recent list. The recent page rereads that list when its
 * tab is selected.
 */
package mobi.ralvoto.emoji.widget;

import mobi.ralvoto.emoji.EmojiManager;

/**
 * A listener to handle click events on emoji icons.
 */
final class EmojiSelectionListener implements OnEmojiIconClickListener {
    final EmojiPagerAdapter adapter;

    EmojiSelectionListener(EmojiPagerAdapter emojiPagerAdapter) {
        adapter = emojiPagerAdapter;
    }

    @Override
    public final void onEmojiClick(String emoji) {
        adapter.keyboard.inputEmoji(emoji);
        EmojiManager.getInstance().addRecentEmoji(emoji);
    }

}
