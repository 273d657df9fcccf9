/*
 * Joins one saved group chat room, under one nickname, as a delayed step of auto-join. When it
 * runs, it re-checks the shared connection and the room's joined state, because the connection may
 * have dropped or the room may have been joined in the meantime. It looks up the user's room
 * profile, asks the service to join, and hands the outcome back to the service.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class AutoJoinMucTask implements Runnable
{
    /**
     * The scheduling runnable, through which this task reaches the shared service, context and
     * connection.
     */
    final AutoJoinRunnable owner;
    
    final String room;
    
    final String nickname;

    AutoJoinMucTask(AutoJoinRunnable autoJoinRunnable, String room, String nickname)
    {
        this.owner = autoJoinRunnable;
        this.room = room;
        this.nickname = nickname;
    }

    @Override
    public final void run()
    {
        // The task runs seconds after it was scheduled, so a connection that has since closed or
        // lost its login makes it return without trying to join.
        if (!owner.connection.isConnected() || !owner.connection.isAuthenticated()) {
            return;
        }
        
        MultiUserChat chat = RalvotoXMPPService.getMucChat(room);
        
        // A room with no chat object, or one whose chat reports it is not joined, goes on to the
        // join; a room already joined is left alone.
        if (chat == null || !chat.isJoined()) {

            TypedResult tr = XmppUtils.findMucProfileForUser(owner.context, room, nickname);

            // The join happens only when a profile lookup comes back with TYPE_OK; a null result
            // or any other code ends the task with nothing logged.
            if ((tr != null) && (ResultCode.TYPE_OK == tr.resultCode)) {
                MucResultCode mucResultCode = owner.service.joinRoom(owner.connection, room, nickname, null);
                
                // Only OK and ITEM_NOT_FOUND are recorded with the service; every other join code
                // is only seen in the debug log below.
                if ((mucResultCode == MucResultCode.OK) || (mucResultCode == MucResultCode.ITEM_NOT_FOUND)) {
                    owner.service.recordAutoJoinResult(room, nickname, mucResultCode);
                }
                
                if(DebugLog.enabled) {
                    DebugLog.debug("XMPPService", "autojoin muc " + room + " --- by " + nickname + ", result=" + mucResultCode);
                }
            }
        }
    }
}
