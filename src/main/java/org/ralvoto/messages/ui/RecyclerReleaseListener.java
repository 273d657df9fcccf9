/*
 * MessageListAdapter registers this on its ListView; rows moved to the scrap heap trigger no work
 * here.
 */
package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.AbsListView;

final class RecyclerReleaseListener
  implements AbsListView.RecyclerListener
{
  RecyclerReleaseListener(MessageListAdapter adapter)
  {
    this.adapter = adapter;
  }

  final MessageListAdapter adapter;

  @Override
  public final void onMovedToScrapHeap(View paramView)
  {
  }
}
