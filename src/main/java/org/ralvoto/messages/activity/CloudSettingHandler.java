/*
 * Applies background results to the cloud settings screen on the handler's thread, choosing the
 * action from msg.what. The activity is read from the weak reference on each message, so messages
 * that arrive after it is gone are dropped. SyncCommunityRunnable posts codes 2, 6 and 7 here, and
 * the room creation runnables post code 10.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AccDeleteManager;
import org.ralvoto.messages.adapter.GlobalVillageListItemView;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages7.R;

final class CloudSettingHandler extends WeakHandler
{
  public CloudSettingHandler(final CloudSettingActivity activity)
  {
    super(activity);
  }

  @Override
  public final void handleMessage(final Message msg)
  {
    // getObject returns null once the activity is no longer held, and every case below needs the
    // activity.
    CloudSettingActivity activity = (CloudSettingActivity)getObject();
    if (activity != null)
    {
      switch (msg.what)
      {
      case 1:
        activity.syncRemoteCommunities();
        break;
      case 2:
        activity.hideDeleteButtons();
        activity.refreshCommunities();
        break;
      case 3:
        int i = msg.getData().getInt("position");
        // Replays a list tap at the given position, passing no view and a row id of 0.
        activity.itemClickListener.onItemClick(activity.communitiesListView, null, i, 0L);
        break;
      case 4:
        int j = msg.getData().getInt("position");
        // Only visible rows exist as child views, so rows scrolled out of view are not reset; a
        // child that fails the cast throws, and the empty catch skips it.
        for (int k = 0; k < activity.communitiesListView.getChildCount(); k++)
        {
          try
          {
            GlobalVillageListItemView localGlobalVillageListItemView = (GlobalVillageListItemView)activity.communitiesListView.getChildAt(k);
            if ((localGlobalVillageListItemView != null) && (localGlobalVillageListItemView.getmPosition() == j))
              localGlobalVillageListItemView.resetLeftView(false);
          }
          catch (Exception localException)
          {
          }
        }
        break;
      case 5:
        int n = msg.getData().getInt("position");
        Object localObject = activity.adapter.getItem(n);
        if ((localObject != null) && ((localObject instanceof ChatMessage)))
        {
          ChatMessage localChatMessage = (ChatMessage)localObject;
          // The delete manager and its callback are created on the first delete and reused after
          // that; the callback is set again before every delete.
          if (activity.deleteManager == null)
          {
            activity.deleteManager = new AccDeleteManager(activity);
            activity.roomLoader = new DeleteCallback(this, activity);
          }
          activity.deleteManager.setCallback(activity.roomLoader);
          activity.deleteManager.deleteAccount(localChatMessage);
        }
        break;
      case 6:
        activity.hideDeleteButtons();
        break;
      case 7:
        // Duration 0 is Toast.LENGTH_SHORT, and the screen closes right after the toast is shown.
        Toast.makeText(activity, R.string.em_toast_low_version, 0).show();
        activity.finish();
        break;
      case 8:
        activity.refreshCommunities();
        break;
      case 9:
        // Expects a map with the keys my, visit, lastUpdate and hot, each holding a list; a
        // missing key passes null to setData.
        HashMap localHashMap = (HashMap)msg.obj;
        activity.adapter.setData((List)localHashMap.get("my"), (List)localHashMap.get("visit"), (List)localHashMap.get("lastUpdate"), (List)localHashMap.get("hot"));
        activity.adapter.notifyDataSetChanged();
        break;
      case 10:
        activity.onCreateRoomResult((MapResult)msg.obj);
        break;
      default:
        break;
      }
    }
  }
}
