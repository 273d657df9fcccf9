package mobi.ralvoto.emoji.widget;

import android.view.View;

/**
 * One shared listener for all tabs; the tab is identified by the clicked view's index.
 */
final class TabPageIndicatorClickListener implements View.OnClickListener {

  /** The indicator. */
  final TabPageIndicator indicator;

  /**
   * Instantiates a new tab page indicator click listener.
   *
   * @param indicatorView the indicator
   */
  TabPageIndicatorClickListener(final TabPageIndicator indicatorView) {
    this.indicator = indicatorView;
  }

  /**
   * Called when a view has been clicked.
   * 
   * @param view
   *            The view that was clicked.
   */
  @Override
  public final void onClick(final View view) {
    // Assumes every view wired to this listener is a TabView.
    final TabView tabView = (TabView) view;
    // The current item is read before it changes, so a reselection can be told apart from a
    // switch.
    final int oldSelected = indicator.viewPager.getCurrentItem();
    final int newSelected = tabView.getIndex();
    indicator.viewPager.setCurrentItem(newSelected);
    if (oldSelected == newSelected && indicator.reselectedListener != null) {
    	final TabSelectedListener listener = indicator.reselectedListener;
    }
  }
}
