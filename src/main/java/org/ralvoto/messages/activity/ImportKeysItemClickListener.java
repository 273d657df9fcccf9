/*
 * Toggles the selection of the tapped key in the activity's keys list and redraws the list, so
 * that row's check icon flips.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;

final class ImportKeysItemClickListener implements AdapterView.OnItemClickListener {
    final ImportFromKeyServerActivity activity;

    ImportKeysItemClickListener(ImportFromKeyServerActivity importFromKeyServerActivity) {
        activity = importFromKeyServerActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        ImportKeysListEntry importkeyslistentry = (ImportKeysListEntry) activity.keys.get(i);
        importkeyslistentry.setSelected(!importkeyslistentry.isSelected());
        // ImportKeysAdapter reads isSelected in getView, so this notification is what updates the
        // icon.
        activity.keyAdapter.notifyDataSetChanged();
    }
}
