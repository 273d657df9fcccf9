package mobi.ralvoto.emoji.widget;

import android.view.View;

/**
 * Scrolls the indicator so the selected tab sits in the middle, then forgets itself.
 */
final class ScrollToTabRunnable implements Runnable {
    final TabPageIndicator indicator;
    final View tabView;

    ScrollToTabRunnable(TabPageIndicator indicator, View tabView) {
        this.indicator = indicator;
        this.tabView = tabView;
    }

    @Override
    public final void run() {
        int scrollPos = tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2;
        indicator.smoothScrollTo(scrollPos, 0);
        indicator.scrollRunnable = null;
    }
}
