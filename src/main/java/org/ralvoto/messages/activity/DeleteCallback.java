/*
 * Callback that CloudSettingHandler hands to AccDeleteManager; when a delete fails, it reloads the
 * communities list on the activity it holds.
 */
package org.ralvoto.messages.activity;

final class DeleteCallback
  implements org.ralvoto.messages.acc.util.DeleteCallback
{
  final CloudSettingHandler handler;
  final CloudSettingActivity activity;

  DeleteCallback(final CloudSettingHandler handler, final CloudSettingActivity activity)
  {
    this.handler = handler;
    this.activity = activity;
  }

  @Override
  public final void onDeleteFailed()
  {
    activity.refreshCommunities();
  }
}
