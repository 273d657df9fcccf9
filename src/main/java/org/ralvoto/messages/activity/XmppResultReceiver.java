/*
 * Turns XMPP service broadcasts into actions on CloudSettingActivity. Intents whose action is not
 * xmpp_receiver_broadcast are ignored, and the rest are handled by their xmpp_type extra. Type 61
 * handles a room creation result, type 90 only closes the loading indicator, and type 100 handles
 * a result that carries a list of room maps. A successful creation stores or updates the room and
 * opens PersonalInfoActivity. A single room from type 100 may bring up a dialog whose buttons use
 * CreateGroupClickListener and CancelClickListener, and both reach the activity through this
 * receiver's activity field.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MucResultCode;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class XmppResultReceiver
  extends BroadcastReceiver
{
  final CloudSettingActivity activity;

  private XmppResultReceiver(final CloudSettingActivity cloudSettingActivity)
  {
    this.activity = cloudSettingActivity;
  }

  /**
   * The byte argument is not used; this constructor only forwards to the private one.
   */
  XmppResultReceiver(final CloudSettingActivity cloudSettingActivity, byte paramByte)
  {
    this(cloudSettingActivity);
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent.getAction().equals("xmpp_receiver_broadcast"))
    {
      switch (paramIntent.getIntExtra("xmpp_type", 0))
      {
      case 61:
      {
        this.activity.dismissNewLoading();
        String createRoomId = paramIntent.getStringExtra("xmpp_mucroom");
        // A missing result extra defaults to OTHER_ERROR, which shows the failure toast.
        int resultIntegerCode = paramIntent.getIntExtra("xmpp_result", MucResultCode.OTHER_ERROR.ordinal());
        if (resultIntegerCode == MucResultCode.OTHER_ERROR.ordinal())
        {
          this.activity.showCreateFailedToast();
          break;
        }
        if (resultIntegerCode == MucResultCode.ALREADY_JOINED.ordinal())
        {
          this.activity.showCreateFailedToast();
          break;
        }
        // Goes on only when the result is OK and the room id matches roomJid; any other case ends
        // with only the loading indicator dismissed.
        if ((resultIntegerCode == MucResultCode.OK.ordinal()) && (!TextUtils.isEmpty(createRoomId)) && (createRoomId.equals(this.activity.roomJid)))
        {
          long parseId;
          ChatMessage localChatMessage = this.activity.accManager.getChatRoomByEucId(createRoomId);
          // Inserts a new row when no stored room has this id, or else updates its name, subject
          // and creator; either way, parseId ends up as the row id.
          if (localChatMessage == null)
          {
            ChatMessage newChatMessage = new ChatMessage();
            newChatMessage.setBody(createRoomId);
            newChatMessage.setJid(this.activity.roomName);
            newChatMessage.setTo(this.activity.roomSubject);
            newChatMessage.setMessageId(MessageUtils2.getEmail(this.activity.context));
            // ContentUris.parseId reads the new row's id from the last path segment of the
            // returned URI.
            parseId = ContentUris.parseId(this.activity.accManager.insertChatRoom(newChatMessage));
          }
          else
          {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("name", this.activity.roomName);
            localContentValues.put("subject", this.activity.roomSubject);
            localContentValues.put("creator", MessageUtils2.getEmail(this.activity.context));
            this.activity.accManager.updateChatRoom(localChatMessage.getId(), localContentValues);
            parseId = localChatMessage.getId();
          }
          Intent localIntent = new Intent(this.activity, PersonalInfoActivity.class);
          localIntent.putExtra("mucJid", createRoomId);
          localIntent.putExtra("room_id", parseId);
          // nick_id carries what submitDavInfo returns for the row's owner occupant and the room's
          // message count.
          localIntent.putExtra("nick_id", XmppUtils.submitDavInfo(this.activity.context, this.activity.accManager.getOwnerOccupantId(
              String.valueOf(parseId)), MessageUtils.getContactMessageCount(this.activity.context, createRoomId, parseId)));
          this.activity.startActivity(localIntent);
          // finish removes the settings screen, so going back from PersonalInfoActivity does not
          // return to it.
          this.activity.finish();
        }
        break;
      }
      case 90:
        this.activity.dismissNewLoading();
        break;
      case 100:
      {
        // A missing extra gives null, which fails every check below and reaches the final
        // no-location toast.
        ResultCode resultCode = (ResultCode)paramIntent.getSerializableExtra("xmpp_result");
        if (resultCode == ResultCode.TYPE_OK)
        {
          ArrayList localArrayList = (ArrayList)paramIntent.getSerializableExtra("xmpp_arraylist");
          if (localArrayList != null)
          {
            int i = localArrayList.size();
            // With exactly one room, its map is saved, and then the XMPP service is asked whether
            // it knows roomJid.
            if (i == 1)
            {
              HashMap localHashMap = (HashMap)localArrayList.get(0);
              this.activity.saveRoomInfo(localHashMap);
              IXMPPScript localIXMPPScript = MmsApp.getXmppScript();
              // When getXmppScript returns null, this branch ends with no further action.
              if (localIXMPPScript != null)
              {
                RalvotoMUCRoomInfo localRalvotoMUCRoomInfo;
                try
                {
                  localRalvotoMUCRoomInfo = localIXMPPScript.getRoomInfo(this.activity.roomJid);
                }
                catch (RemoteException localRemoteException)
                {
                  localRemoteException.printStackTrace();
                  // A remote failure is treated like an unknown room, so the create dialog is
                  // shown.
                  localRalvotoMUCRoomInfo = null;
                }
                if (localRalvotoMUCRoomInfo == null)
                {
                  // The yes button starts CreateGroupTask on a new thread, and the no button
                  // dismisses the loading indicator.
                  MessageUtils.showDialog(this.activity, this.activity.context.getResources().getString(R.string.em_acc_title_create_local_community), this.activity.context.getResources().getString(R.string.em_acc_desc_create_local_community, this.activity.roomName), R.string.em_yes, new CreateGroupClickListener(this), R.string.em_no, new CancelClickListener(this));
                  break;
                }
                // The service knows the room, so createRoom is called with the stored jid, name
                // and subject.
                this.activity.createRoom(this.activity.roomJid, this.activity.roomName, this.activity.roomSubject);
                this.activity.dismissNewLoading();
              }
              break;
            }
            if (i > 1)
            {
              // With several rooms, LocalCommunityChooseActivity lets the user pick one, and its
              // result comes back under request code 1002.
              Intent localIntent = new Intent(this.activity.context, LocalCommunityChooseActivity.class);
              localIntent.putExtra("xmpp_arraylist", localArrayList);
              this.activity.startActivityForResult(localIntent, 1002);
              break;
            }
            // An empty list shows the join-failed toast; duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.activity.context, R.string.em_toast_gc_faild_to_join_general, 1).show();
            this.activity.dismissNewLoading();
          }
          break;
        }
        if (resultCode == ResultCode.TYPE_OUTOFSERVICE)
        {
          Toast.makeText(this.activity.context, R.string.em_toast_no_service, 1).show();
          this.activity.dismissNewLoading();
          break;
        }
        if (resultCode == ResultCode.TYPE_NORESULT)
        {
          Toast.makeText(this.activity.context, R.string.em_toast_no_locality, 1).show();
          this.activity.dismissNewLoading();
          break;
        }
        if (resultCode == ResultCode.TYPE_BADVER)
        {
          Toast.makeText(this.activity.context, R.string.em_toast_low_version, 1).show();
          this.activity.dismissNewLoading();
          break;
        }
        // Any other code, including null, shows the no-location toast and dismisses the loading
        // indicator.
        Toast.makeText(this.activity.context, R.string.em_no_location, 1).show();
        this.activity.dismissNewLoading();
        break;
      }
      default:
        break;
      }
    }
  }
}
