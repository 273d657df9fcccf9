/*
 * Smoothly scrolls the tab strip so the tab before the given position sits at the left edge. For
 * example, position 3 with a tabWidth of 100 scrolls to 200. Positions 0 and 1 ask for minus
 * tabWidth, a negative offset that the scroll view treats as its start.
 */
package org.ralvoto.messages.account;

final class ScrollToPositionTask implements Runnable {

    final AccActivity activity;
    final int position;

    ScrollToPositionTask(AccActivity las, int pos) {
        activity = las;
        position = pos;
    }

    @Override
    public final void run() {
        int i;
        if(position > 1)
            i = position * activity.tabWidth;
        else
            i = 0;
        activity.tabScrollView.smoothScrollTo(i - activity.tabWidth, 0);
    }
}
