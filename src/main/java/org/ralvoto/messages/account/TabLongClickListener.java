/*
 * On a long press, stores the tab index from the view's Integer tag and opens the occupant menu,
 * except for tab 0. It returns true in every case, consuming the event.
 */
package org.ralvoto.messages.account;

import android.view.View;

final class TabLongClickListener implements View.OnLongClickListener {

    final AccActivity activity;

    TabLongClickListener(AccActivity las) {
        activity = las;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i = ((Integer)view.getTag()).intValue();
        if(i != 0) {
            activity.occupantMenuType = i;
            AccActivity.showOccupantMenu(activity);
        }
        return true;
    }
}
