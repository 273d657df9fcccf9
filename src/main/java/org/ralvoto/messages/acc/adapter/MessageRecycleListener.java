/*
 * Recycler hook for the message list that unbinds each EucMessageListItem as it moves to the scrap
 * heap. Other view types are ignored, so their state is left as it is.
 */
package org.ralvoto.messages.acc.adapter;

import android.view.View;
import android.widget.AbsListView;

import org.ralvoto.messages.acc.view.EucMessageListItem;

final class MessageRecycleListener
  implements AbsListView.RecyclerListener
{
  MessageRecycleListener()
  {
  }

  @Override
  public final void onMovedToScrapHeap(View view)
  {
    if (!(view instanceof EucMessageListItem))
      return;
    EucMessageListItem listItem = (EucMessageListItem)view;
    listItem.unbind();
  }
}
