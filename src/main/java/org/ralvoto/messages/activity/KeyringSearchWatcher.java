/*
 * Switches the keyring screen between search and list mode as the search text changes. Non-empty
 * text shows the clear icon and the search list, passes the text to setSearchAdapter, and hides
 * the pinned list and the search background. Empty text resets the search index, hides the clear
 * icon and the search list, and shows the pinned list again.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class KeyringSearchWatcher implements TextWatcher {
    final MyKeyringActivity activity;

    KeyringSearchWatcher(MyKeyringActivity myKeyringActivity) {
        this.activity = myKeyringActivity;
    }

    @Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
            if (s == null || s.equals("")) {
                MyKeyringActivity.resetSearchCharIndex(this.activity);
                this.activity.clearImage.setVisibility(View.GONE);
                this.activity.showSearchBg();
                return;
            }
            this.activity.clearImage.setVisibility(View.VISIBLE);
            this.activity.searchListView.setVisibility(View.VISIBLE);
            this.activity.setSearchAdapter(s.toString());
            this.activity.pinnedKeyListView.setVisibility(View.GONE);
            this.activity.searchingBackground.setVisibility(View.GONE);
            return;
        }
        MyKeyringActivity.resetSearchCharIndex(this.activity);
        this.activity.clearImage.setVisibility(View.GONE);
        this.activity.searchListView.setVisibility(View.GONE);
        // The search background reappears only while searchActive is true. Its click listener is
        // set to the activity each time the text becomes empty, whether or not the background is
        // visible.
        if (this.activity.searchActive) {
            this.activity.searchingBackground.setVisibility(View.VISIBLE);
        }
        this.activity.searchingBackground.setOnClickListener(this.activity);
        this.activity.pinnedKeyListView.setVisibility(View.VISIBLE);
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
    }
}
