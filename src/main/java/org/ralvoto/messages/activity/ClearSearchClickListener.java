/*
 * Clicking the clear control empties the key search text field of ImportFromKeyServerActivity,
 * leaving any text watchers on it to react.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class ClearSearchClickListener implements View.OnClickListener {
    final ImportFromKeyServerActivity activity;

    ClearSearchClickListener(ImportFromKeyServerActivity importFromKeyServerActivity) {
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.searchEdit.setText("");
    }
}
