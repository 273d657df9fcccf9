/*
 * Shows the comment screen's avatar through the shared AvatarLoader, using the activity's URL,
 * view and bitmap. It then makes the avatar view clickable, with the activity as its listener.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages.acc.util.AvatarLoader;

final class InitCommentInputRunnable
  implements Runnable
{
  final CommentListActivity activity;

  InitCommentInputRunnable(final CommentListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    AvatarLoader.getInstance(activity.context).displayAvatar(activity.avatarUrl, activity.headAvatarView, activity.avatarBitmap);
    activity.headAvatarView.setOnClickListener(activity);
  }
}
