/*
 * Click handler that closes the cloud settings screen's loading indicator by calling
 * dismissNewLoading on the activity it holds.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class DismissLoadingClickListener
  implements View.OnClickListener
{
  final CloudSettingActivity activity;

  DismissLoadingClickListener(final CloudSettingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View paramView)
  {
    activity.dismissNewLoading();
  }
}
