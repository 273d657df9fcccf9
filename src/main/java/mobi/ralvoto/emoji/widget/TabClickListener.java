package mobi.ralvoto.emoji.widget;

import android.view.View;

/**
 * Each tab gets its own listener bound to a fixed index, so a click selects that tab.
 */
final class TabClickListener implements View.OnClickListener {

  /** The tab bar. */
  final TabBar tabBar;

  /** The tab. */
  private final int tabIndex;

  /**
   * Instantiates a new tab click listener.
   *
   * @param tabBarView the tab bar view
   * @param tabId the tab
   */
  TabClickListener(final TabBar tabBarView, final int tabId) {
    this.tabBar = tabBarView;
    this.tabIndex = tabId;
  }

  /**
   * Called when a view has been clicked.
   *
   * @param v
   *            The view that was clicked.
   */
  @Override
  public final void onClick(final View v) {
    // The index is fixed at construction; it goes stale if tabs are later reordered.
    tabBar.setCurrentTab(tabIndex);
  }
}
