package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import mobi.ralvoto.emoji.EmojiManager;

/**
 * Takes the emoji typed into the hidden field as the new gift's icon, then empties the field and
 * puts the emoji keyboard away.
 */
final class GiftEmojiTextWatcher implements TextWatcher {
    final RalvotoShopManageActivity activity;

    GiftEmojiTextWatcher(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            return;
        }
        activity.iconText.setText(s.toString());
        EmojiManager.getInstance().insertEmojiSpans(activity.iconText);
        // Emptying the field fires this watcher again, which returns at once.
        s.clear();
        activity.keyboard.setVisibility(View.GONE);
    }
}
