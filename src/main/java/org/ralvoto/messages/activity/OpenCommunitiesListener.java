/*
 * Opens AllCommunitiesActivity from the cloud settings screen when the view carrying this listener
 * is clicked, building the intent from the activity's context.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

final class OpenCommunitiesListener
  implements View.OnClickListener
{
  final CloudSettingActivity activity;

  OpenCommunitiesListener(CloudSettingActivity paramCloudSettingActivity)
  {
    this.activity = paramCloudSettingActivity;
  }
  
  public final void onClick(View paramView)
  {
    Intent intent = new Intent(this.activity.context, AllCommunitiesActivity.class);
    this.activity.startActivity(intent);
  }
}
