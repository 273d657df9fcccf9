package mobi.ralvoto.emoji.widget;

import android.view.View;

/**
 * Keeps focus and selection in step: focus on the bar moves to the selected tab, and focus on a
 * tab selects it.
 */
final class TabBarFocusListener implements View.OnFocusChangeListener {

  /** The tab bar. */
  final TabBar tabBar;

  /**
   * Instantiates a new tab bar focus listener.
   *
   * @param tabBarView the tab bar
   */
  TabBarFocusListener(final TabBar tabBarView) {
    this.tabBar = tabBarView;
  }

  /**
   * On focus change.
   *
   * @param v the v
   * @param hasFocus the has focus
   */
  @Override
  public final void onFocusChange(final View v, final boolean hasFocus) {
    if (v == tabBar) {
      // When the tab bar itself gains focus, hand it to the selected tab.
      if (hasFocus && tabBar.getTabCount() > 0) {
        // Forwarding focus avoids leaving it on the container; the guard skips an empty bar.
        tabBar.getChildTabViewAt(tabBar.selectedTab).requestFocus();
      }
    } else if (hasFocus) {
      final int childCount = tabBar.getTabCount();
      for (int i = 0; i < childCount; i++) {
        // Linear search by identity; a focused view that is not a tab changes nothing.
        if (tabBar.getChildTabViewAt(i) == v) {
          tabBar.setCurrentTab(i);
          break;
        }
      }
    }
  }
}
