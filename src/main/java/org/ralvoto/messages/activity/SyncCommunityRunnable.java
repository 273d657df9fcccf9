/*
 * Syncs the locally stored community rooms with the server's list, away from the UI thread. It
 * fetches the list for this client and language, asks the XMPP service for its room list, inserts
 * rooms it has not seen, updates known rooms with a running sort order, and deletes stored rooms
 * the server no longer returns. Results go back to CloudSettingActivity's handler: 2 to refresh
 * the list, 6 on an exception or a null list, and 7 for a bad version.
 */
package org.ralvoto.messages.activity;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.provider.AccContract;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.AccSimpleInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.ListResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class SyncCommunityRunnable
  implements Runnable
{
  final CloudSettingActivity activity;
  final IXMPPScript service;

  SyncCommunityRunnable(final CloudSettingActivity activity, final IXMPPScript service)
  {
    this.activity = activity;
    this.service = service;
  }

  @Override
  public final void run()
  {
    try
    {
      String localObject1 = ClientInfo.getClientId(activity.context);
      String str1 = MessageUtils2.getLanguage(activity.context);
      ListResult localListResult = XmppUtils.getAccList(activity.context, localObject1, str1);
      // The return value is not used here.
      service.getRoomList();
      if (localListResult != null)
      {
        // An error code posts nothing to the handler, so the screen is left as it is.
        if (ResultCode.TYPE_ERROR != localListResult.getCode())
        {
          // Message 7 is posted, but the sync below still runs.
          if (ResultCode.TYPE_BADVER == localListResult.getCode())
            activity.handler.obtainMessage(7).sendToTarget();
          int i = MessageStore.getInstance(activity.context).getChatRoomCount();
          ArrayList localArrayList = localListResult.getList();
          // Skips the merge and only posts a refresh when the list is empty, or when it is flagged
          // and shorter than what is stored; for example, 12 stored rooms and a flagged list of
          // 10.
          if (((localListResult.getFlag()) && (i > localArrayList.size())) || (localArrayList.size() == 0))
            activity.handler.obtainMessage(2).sendToTarget();
          else
          {
            // Removes the stored communities the server no longer lists
            StringBuilder localStringBuilder = new StringBuilder();
            ArrayList<String> localSelectionArgs = new ArrayList<String>();
            localStringBuilder.append("euc_id not in(");
            MessageStore localMessageStore = MessageStore.getInstance(activity.context);
            Iterator localIterator = localArrayList.iterator();
            // j is the 1-based sort position and goes up only for entries with a non-empty id, so
            // skipped entries leave no gaps in the order.
            int j = 1;
            while (localIterator.hasNext())
            {
              AccSimpleInfo localAccSimpleInfo = (AccSimpleInfo)localIterator.next();
              String str3 = localAccSimpleInfo.getDisplayName();
              String str4 = localAccSimpleInfo.getAvatarEntryId();
              String str5 = localAccSimpleInfo.getSubject();
              String str2 = localAccSimpleInfo.getCreator();
              int k = localAccSimpleInfo.getOccupantCount();
              int m = localAccSimpleInfo.getUserCount();
              // Entries without an id are neither stored nor added to the list of ids to keep.
              if (!TextUtils.isEmpty(localAccSimpleInfo.getId()))
              {
                String str6 = XmppUtils.toEucId(localAccSimpleInfo.getId());
                ChatMessage localChatMessage = localMessageStore.getChatRoomByEucId(str6);
                // Each kept id adds one ? placeholder and one argument, so placeholders and
                // arguments stay in step.
                localStringBuilder.append("?,");
                localSelectionArgs.add(str6);
                if (localChatMessage == null)
                {
                  // New rooms store the sort position through setProgress and the user count
                  // through setSendStatus.
                  ChatMessage localChatMessage2 = new ChatMessage(str6, str3, str4, str5, str2, k, localAccSimpleInfo.getFlags());
                  localChatMessage2.setProgress(j);
                  int n = j + 1;
                  localChatMessage2.setSendStatus(m);
                  localMessageStore.insertChatRoom(localChatMessage2);
                  j = n;
                }
                else
                {
                  ContentValues localContentValues = new ContentValues();
                  localContentValues.put("euc_id", str6);
                  localContentValues.put("name", str3);
                  // Empty icon or subject values are left out of the update, so the stored values
                  // stay.
                  if (!TextUtils.isEmpty(str4))
                    localContentValues.put("icon", str4);
                  if (!TextUtils.isEmpty(str5))
                    localContentValues.put("subject", str5);
                  // desc and notice are written back unchanged from the stored row.
                  localContentValues.put("desc", localChatMessage.getThumbUrl());
                  localContentValues.put("notice", localChatMessage.getLocalPath());
                  localContentValues.put("creator", str2);
                  localContentValues.put("occupant_count", Integer.valueOf(k));
                  localContentValues.put("sort", Integer.valueOf(j));
                  localContentValues.put("type", Integer.valueOf(localAccSimpleInfo.getFlags()));
                  localContentValues.put("visit_count", Integer.valueOf(m));
                  localMessageStore.updateChatRoom(localChatMessage.getId(), localContentValues);
                  j++;
                }
              }
            }
            // Drops the comma after the last placeholder, so "euc_id not in(?,?," becomes "euc_id
            // not in(?,?".
            localStringBuilder.delete(-1 + localStringBuilder.length(), localStringBuilder.length());
            // Limits the delete to ids that start with the language prefix, are exactly 50
            // characters long and do not contain -sys-; the prefix is added last to match the
            // final ? in the clause.
            localStringBuilder.append(") and ").append("euc_id").append(" like ?").append(" and ").append(" length(euc_id)=(50) and ").append("euc_id").append(" not like '%-sys-%'");
            localSelectionArgs.add(str1 + "%");
            activity.context.getContentResolver().delete(AccContract.CONTENT_URI, localStringBuilder.toString(), localSelectionArgs.toArray(new String[localSelectionArgs.size()]));
            activity.handler.obtainMessage(2).sendToTarget();
          }
        }
      }
      else
        activity.handler.obtainMessage(6).sendToTarget();
    }
    catch (Exception localException)
    {
      // Any exception in the fetch or the database work is reported as message 6.
      activity.handler.obtainMessage(6).sendToTarget();
      localException.printStackTrace();
    }
  }
}
