/*
 * Starts a key search with the text typed in the search field.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final ImportFromKeyServerActivity activity;

    SearchClickListener(ImportFromKeyServerActivity importFromKeyServerActivity) {
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void onClick(View view) {
        // The button stays disabled until ImportSearchHandler or CancelSearchClickListener
        // re-enables it, which blocks repeated taps during a search.
        activity.searchButton.setEnabled(false);
        String keyword = activity.searchEdit.getText().toString();
        ImportFromKeyServerActivity.searchKeys(activity, keyword);
    }
}
