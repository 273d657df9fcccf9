/*
 * Selects the tab whose index is stored as the clicked view's tag. The tag must be an Integer, or
 * the cast or the unboxing fails.
 */
package org.ralvoto.messages.account;

import android.view.View;

final class TabClickListener implements View.OnClickListener {

    final AccActivity activity;

    TabClickListener(AccActivity las) {
        activity = las;
    }

    @Override
    public final void onClick(View view) {
        AccActivity.selectTab(activity, ((Integer)view.getTag()).intValue(), true);
    }
}
