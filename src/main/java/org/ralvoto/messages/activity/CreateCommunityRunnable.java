/*
 * Background task started by RefreshClickListener. It sends the activity's room id, name and
 * subject through XmppUtils.setAccExtInfo, then posts the MapResult to the activity's handler as
 * message 10, which leads to onCreateRoomResult.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import java.util.Random;

import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class CreateCommunityRunnable
  implements Runnable
{
  final RefreshClickListener parent;

  CreateCommunityRunnable(final RefreshClickListener listener)
  {
    this.parent = listener;
  }

  @Override
  public final void run()
  {
    String clientId = ClientInfo.getClientId(parent.activity.context);
    String email = MessageUtils2.getEmail(parent.activity.context);
    // nextInt(25) returns 0 to 24, so the value sent ranges from 49563 to 49587.
    int randomId = 49563 + new Random().nextInt(25);
    MapResult mapResult = XmppUtils.setAccExtInfo(parent.activity.context, clientId, email, parent.activity.mucRoomId, parent.activity.roomName, String.valueOf(randomId), parent.activity.roomSubject);
    // The network call runs on this worker thread, and the result goes back through the handler so
    // the activity handles it on the handler's thread.
    Message localMessage = parent.activity.handler.obtainMessage(10);
    localMessage.obj = mapResult;
    localMessage.sendToTarget();
  }
}
