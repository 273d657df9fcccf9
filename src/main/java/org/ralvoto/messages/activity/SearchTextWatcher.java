/*
 * Keeps the search controls in step with the search text: non-empty text shows the clear button
 * and enables search, while null or empty text hides the clear button and disables search.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
    final ImportFromKeyServerActivity activity;

    SearchTextWatcher(ImportFromKeyServerActivity importFromKeyServerActivity) {
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Example: typing "a" gives length 1, so the clear button becomes VISIBLE and search is
        // enabled; deleting it gives length 0, so the button goes GONE and search is disabled.
        if (charsequence == null || charsequence.equals("")) {
            activity.searchClearButton.setVisibility(View.GONE);
            activity.searchButton.setEnabled(false);
        } else if (charsequence.length() != 0) {
            activity.searchClearButton.setVisibility(View.VISIBLE);
            activity.searchButton.setEnabled(true);
        } else {
            activity.searchClearButton.setVisibility(View.GONE);
            activity.searchButton.setEnabled(false);
        }
    }
}
