/*
 * Supplies one square ImageView per emoji code of its EmojiPage, drawing each icon from the shared
 * theme manager. It reads the page's emojis, emojiSize and appContext directly on each call. A
 * page therefore only needs to replace its emojis array and notify this adapter to change what the
 * grid shows.
 */
package mobi.ralvoto.emoji.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import mobi.ralvoto.emoji.EmojiThemeManager;

/**
 * The adpater for grid view of an {@link EmojiPage}.
 */
final class EmojiGridAdapter extends BaseAdapter {
    final EmojiPage page;

    EmojiGridAdapter(EmojiPage emojiPage) {
        page = emojiPage;
    }

    @Override
    public final int getCount() {
        // A page whose group name matched no resource keeps a null array and shows an empty grid.
        return page.emojis != null ? page.emojis.length : 0;
    }

    @Override
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // A recycled view first drops its old background and unhooks that drawable's callback, so
        // the previous drawable no longer points back at this view.
        if (view != null) {
            imageView = (ImageView) view;
            Drawable drawable = imageView.getBackground();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setBackgroundDrawable(null);
        } else {
            imageView = new ImageView(page.appContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    page.emojiSize, page.emojiSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Example: the code "1f600" is looked up as "emoji_1f600".
        String name = "emoji_" + page.emojis[position];
        Drawable drawable = EmojiThemeManager.getInstance().getDrawable(name);
        imageView.setBackgroundDrawable(drawable);
        return imageView;
    }

}
