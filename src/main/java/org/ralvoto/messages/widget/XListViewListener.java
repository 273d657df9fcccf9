package org.ralvoto.messages.widget;

/**
 * The interface of handling page load event.
 * 
 */
public interface XListViewListener {
  /**
   * The code to execute when refresh event triggered.
   */
  public void onRefresh();

  /**
   * The code to execute when load more event triggered.
   */
  public void onLoadMore();
}
