package mobi.ralvoto.emoji.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * A listener to handle click event of emoji icons in {@link EmojiPage}.
 */
final class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final EmojiPage page;

    EmojiItemClickListener(EmojiPage emojiPage) {
        page = emojiPage;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (page.emojiClickListener != null) {
            page.emojiClickListener.onEmojiClick(page.emojis[position]);
        }
    }
}
