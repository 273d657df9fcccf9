/*
 * Runnable that shows the comment screen's action popup by calling showActionPopup on the activity
 * when run.
 */
package org.ralvoto.messages.activity;

final class RefreshCommentsRunnable
  implements Runnable
{
  final CommentListActivity activity;

  RefreshCommentsRunnable(final CommentListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.showActionPopup();
  }
}
