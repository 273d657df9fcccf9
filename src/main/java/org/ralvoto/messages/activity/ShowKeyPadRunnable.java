/*
 * Runnable wrapper that calls showKeyPad on the comment screen, so the call can be posted instead
 * of made directly.
 */
package org.ralvoto.messages.activity;

final class ShowKeyPadRunnable
  implements Runnable
{
  final CommentListActivity activity;

  ShowKeyPadRunnable(final CommentListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.showKeyPad();
  }
}
