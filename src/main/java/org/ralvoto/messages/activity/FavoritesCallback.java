package org.ralvoto.messages.activity;

import org.ralvoto.messages.adapter.ContentChangeListener;

/**
 * When the favorites list content changes, the favorites and their counts are queried again.
 */
final class FavoritesCallback implements ContentChangeListener {
    final FavoritesActivity activity;

    FavoritesCallback(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContentChange() {
        activity.queryFavorites();
    }
}
