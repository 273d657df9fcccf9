/*
 * Does the same work as CreateCommunityRunnable but reaches the activity through the click
 * listener's receiver. It calls setAccExtInfo with the activity's room id, name and subject, then
 * posts the result as message 10 for the handler.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import java.util.Random;

import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class CreateGroupTask
  implements Runnable
{
  final CreateGroupClickListener parent;

  CreateGroupTask(final CreateGroupClickListener createGroupClickListener)
  {
    this.parent = createGroupClickListener;
  }

  @Override
  public final void run()
  {
    String clientId = ClientInfo.getClientId(parent.receiver.activity.context);
    String email = MessageUtils2.getEmail(parent.receiver.activity.context);
    // Picks a value from 49563 to 49587 inclusive, because nextInt(25) returns 0 to 24.
    int randomId = 49563 + new Random().nextInt(25);
    MapResult mapResult = XmppUtils.setAccExtInfo(parent.receiver.activity.context, clientId, email, parent.receiver.activity.mucRoomId, parent.receiver.activity.roomName, String.valueOf(randomId), parent.receiver.activity.roomSubject);
    // Message 10 makes CloudSettingHandler pass the MapResult to onCreateRoomResult on the
    // handler's thread.
    Message localMessage = parent.receiver.activity.handler.obtainMessage(10);
    localMessage.obj = mapResult;
    localMessage.sendToTarget();
  }
}
