/*
 * Delete callback for a community account: onDeleteFailed removes the listener's account from the
 * activity's current communities and refreshes the adapter of the selected list.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.util.DeleteCallback;

final class ListRemoveCallback implements DeleteCallback {
    final AccDeleteClickListener holder;

    ListRemoveCallback(AccDeleteClickListener listener) {
        holder = listener;
    }

    @Override
    public final void onDeleteFailed() {
        holder.owner.activity.currentCommunities.remove(holder.account);
        ((GlobalVillageAdapter) holder.owner.activity.listAdapters.get(holder.owner.activity.selectedIndex)).notifyDataSetChanged();
    }
}
