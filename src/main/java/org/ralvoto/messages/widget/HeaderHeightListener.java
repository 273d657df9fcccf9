/*
 * Copies the header content's height into the XListView after a layout pass, then unregisters
 * itself so it runs only once.
 */
package org.ralvoto.messages.widget;

import android.view.ViewTreeObserver;

final class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
  
  final XListView listView;

  HeaderHeightListener(XListView listView) {
    this.listView = listView;
  }

  @Override public final void onGlobalLayout() {
    listView.headerHeight = listView.headerContent.getHeight();
    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
