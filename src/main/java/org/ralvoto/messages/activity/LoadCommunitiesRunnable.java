package org.ralvoto.messages.activity;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Builds the four community lists on a worker thread and hands them to the activity's handler as
 * message 9, keyed "my", "visit", "lastUpdate" and "hot".
 */
final class LoadCommunitiesRunnable
  implements Runnable
{
  final CloudSettingActivity activity;

  LoadCommunitiesRunnable(final CloudSettingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (org.ralvoto.messages.util.DebugLog.DEBUG)
      Log.d("CloudSetting", "start loadLocalData time=" + System.currentTimeMillis());
    String str1 = MessageUtils2.getLanguage(activity.context);
    String str2 = MessageUtils2.getEmail(activity.context);
    // Assumed non-null; an empty list still posts four empty lists.
    List localList1 = activity.loadLocalCommunities();
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    ArrayList localArrayList3 = new ArrayList();
    ArrayList localArrayList4 = new ArrayList();
    IXMPPScript localIXMPPScript = MmsApp.getXmppScript();
    List localList2;
    // With no XMPP service or a failed call the contact list stays null and every visited
    // community counts as in the contact list.
    if (localIXMPPScript != null)
    {
      try
      {
        localList2 = localIXMPPScript.getContactList();
      }
      catch (RemoteException localRemoteException)
      {
        localRemoteException.printStackTrace();
        localList2 = null;
      }
    }
    else
      localList2 = null;
    // Visited communities whose id is not in the contact list go after the others
    ArrayList localArrayList6 = null;
    if (localList2 != null)
      localArrayList6 = new ArrayList();
    int j = localList1.size();
    int i = 0;
    int k = 0;
    // Only this one email account gets the non-owned communities preselected.
    boolean bool = "chatadmin@service.example".equals(str2);
    for (int i1 = 0; i1 < j; i1++)
    {
      ChatMessage localChatMessage1 = (ChatMessage)localList1.get(i1);
      String str5 = localChatMessage1.getMessageId();
      // A community whose message id matches the account email, ignoring case, is one the user
      // owns; it is always selected and may also appear under "hot".
      if ((!TextUtils.isEmpty(str5)) && (str5.equalsIgnoreCase(str2)))
      {
        localArrayList1.add(localChatMessage1);
        localChatMessage1.setSelected(true);
        if ((activity.isHotACC(localChatMessage1.getPriority())) && (localChatMessage1.getDisplayName().equals(str1)))
          localArrayList4.add(localChatMessage1);
      }
      else if ((activity.isHotACC(localChatMessage1.getPriority())) && (localChatMessage1.getDisplayName().equals(str1)))
      {
        localArrayList4.add(localChatMessage1);
        // Hot communities with a retry count of 1 also count as visited, once per body; k counts
        // them toward the visited limit of 10 below.
        if (localChatMessage1.getRetryCount() == 1)
        {
          Boolean localBoolean = Boolean.valueOf(true);
          for (int i7 = 0; i7 < localArrayList2.size(); i7++)
            if (((ChatMessage)localArrayList2.get(i7)).getBody().equals(localChatMessage1.getBody()))
              localBoolean = Boolean.valueOf(false);
          if (localBoolean.booleanValue())
          {
            localArrayList2.add(localChatMessage1);
            k++;
          }
        }
      }
      else
      {
        // At most 10 visited entries are taken here; k is shared with the hot branch, so hot
        // visits use up the same allowance.
        if ((k < 10) && (localChatMessage1.getRetryCount() == 1))
        {
          if (localList2 != null)
          {
            if (localList2.contains(localChatMessage1.getBody()))
              localArrayList2.add(localChatMessage1);
            else
              localArrayList6.add(localChatMessage1);
          }
          else
            localArrayList2.add(localChatMessage1);
          k++;
        }
        else
        {
          String str4 = XmppUtils.toRoomJid(localChatMessage1.getBody());
          MucIdInfo localMucIdInfo = new MucIdInfo(str4);
          // A community whose room language is known and differs from the current language is
          // skipped entirely, so its selection flag is left untouched.
          if ((localMucIdInfo.getLanguage() != null) && (!localMucIdInfo.getLanguage().equals(str1)))
            continue;
          // The "lastUpdate" list is capped at 10 entries.
          if (i < 10)
          {
            localArrayList3.add(localChatMessage1);
            i++;
          }
        }
        localChatMessage1.setSelected(bool);
      }
    }
    // Appending after the loop keeps contacts first and the others in their original order.
    if (localArrayList6 != null)
    {
      for (int m = 0; m < localArrayList6.size(); m++)
        localArrayList2.add(localArrayList6.get(m));
      localArrayList6.clear();
    }
    activity.adapter.clearData();
    HashMap localHashMap = new HashMap();
    // Only "my" and "hot" are deduplicated; an item can be added to them from two branches or
    // repeated in the source list.
    localHashMap.put("my", CloudSettingActivity.removeDuplicateWithOrder(localArrayList1));
    localHashMap.put("visit", localArrayList2);
    localHashMap.put("lastUpdate", localArrayList3);
    localHashMap.put("hot", CloudSettingActivity.removeDuplicateWithOrder(localArrayList4));
    if (org.ralvoto.messages.util.DebugLog.DEBUG)
      Log.d("CloudSetting", "end   loadLocalData time=" + System.currentTimeMillis());
    // The lists are set on the adapter on the handler's thread, not here.
    Message localMessage = activity.handler.obtainMessage(9);
    localMessage.obj = localHashMap;
    activity.handler.sendMessage(localMessage);
  }
}
