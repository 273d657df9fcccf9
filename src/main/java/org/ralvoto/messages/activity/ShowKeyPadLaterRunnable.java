/*
 * Runnable that opens the comment screen's keypad when run, so callers can post the call to run
 * later.
 */
package org.ralvoto.messages.activity;

final class ShowKeyPadLaterRunnable
  implements Runnable
{
  final CommentListActivity activity;

  ShowKeyPadLaterRunnable(final CommentListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.showKeyPad();
  }
}
