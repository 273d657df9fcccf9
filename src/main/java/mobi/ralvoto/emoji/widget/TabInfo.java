package mobi.ralvoto.emoji.widget;

import android.view.View;

/**
 * Pairs a tab label with its owning bar; view is filled in later by the package.
 */
public final class TabInfo {

  /** The tab bar. */
  final TabBar tabBar;

  /** The label. */
  private final String label;

  /** The view. */
  View view;

  /**
   * Instantiates a new tabInfo.
   *
   * @param tabBarView the tab bar view
   * @param tabLabel the tab label
   */
  TabInfo(final TabBar tabBarView, final String tabLabel) {
    // The label cannot change after construction.
    super();
    this.tabBar = tabBarView;
    this.label = tabLabel;
  }

  /**
   * Gets the label.
   *
   * @return the label
   */
  public final String getLabel() {
    return label;
  }
}
