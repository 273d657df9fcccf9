package org.ralvoto.messages.activity;

import android.view.View;

import mobi.ralvoto.emoji.EmojiManager;

import org.ralvoto.messages.adapter.RalvotoShopManageItem;

/**
 * Clears the new gift row: the default icon comes back and the price is emptied.
 */
final class GiftEmojiClickListener implements View.OnClickListener {
    final RalvotoShopManageActivity activity;

    GiftEmojiClickListener(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.iconText.setText(RalvotoShopManageItem.DEFAULT_GIFT);
        EmojiManager.getInstance().insertEmojiSpans(activity.iconText);
        activity.priceInput.setText("");
    }
}
