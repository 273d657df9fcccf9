/*
 * Each click starts CreateCommunityRunnable on a new thread, which sends the room details and
 * posts the result to the activity's handler.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class RefreshClickListener
  implements View.OnClickListener
{
  final CloudSettingActivity activity;

  RefreshClickListener(final CloudSettingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View paramView)
  {
    new Thread(new CreateCommunityRunnable(this)).start();
  }
}
