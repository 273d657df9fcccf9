package org.ralvoto.messages.activity;

import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.util.DeleteCallback;

final class ListRemoveCallback implements DeleteCallback {
    final DeleteConfirmListener holder;

    ListRemoveCallback(DeleteConfirmListener listener) {
        holder = listener;
    }

    @Override
    public final void onDeleteFailed() {
        // On delete failure the pending entry is removed from the list and the current tab's
        // adapter is refreshed.
        holder.parent.activity.entries.remove(holder.parent.activity.pendingEntry);
        ((GlobalVillageAdapter) holder.parent.activity.adapters.get(holder.parent.activity.currentTab)).notifyDataSetChanged();
    }
}
