package org.ralvoto.messages.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Tapping the gift icon hides the system keyboard and shows the emoji keyboard to pick the icon.
 */
final class EmojiPickerClickListener implements View.OnClickListener {
    final RalvotoShopManageActivity activity;

    EmojiPickerClickListener(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.priceInput.getWindowToken(), 0);
        }
        activity.hideEdit.requestFocus();
        activity.keyboard.setVisibility(View.VISIBLE);
    }
}
