/*
 * Calls startLoadMore on its XListView whenever the view it is attached to is clicked.
 */
package org.ralvoto.messages.widget;

import android.view.View;

final class LoadMoreClickListener implements View.OnClickListener {

  final XListView listView;

  LoadMoreClickListener(XListView listView) {
    this.listView = listView;
  }

  @Override public final void onClick(final View unused) {
    listView.startLoadMore();
  }
}
