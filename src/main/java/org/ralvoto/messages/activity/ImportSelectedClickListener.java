/*
 * Collects the selected entries of the activity's keys list into keyIds, then starts an import of
 * them using the server keyword from the last search.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;

final class ImportSelectedClickListener implements View.OnClickListener {
    final ImportFromKeyServerActivity activity;

    ImportSelectedClickListener(ImportFromKeyServerActivity importFromKeyServerActivity) {
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void onClick(View view) {
        int j = activity.keys.size();
        // keyIds is rebuilt on each click, so entries deselected since the last attempt are not
        // imported.
        activity.keyIds.clear();
        for (int i = 0; i < j; i++) {
            ImportKeysListEntry entry = (ImportKeysListEntry) activity.keys.get(i);
            if (entry.isSelected())
                activity.keyIds.add(entry);
        }

        // With nothing selected the click does nothing.
        if (activity.keyIds.size() != 0)
            ImportFromKeyServerActivity.importKeys(activity, activity.serverKeyword);
    }
}
