package org.ralvoto.messages.account;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * Singleton that clears a room's unread state through the remote XMPP script and broadcasts the
 * change.
 */
public final class AccCountClearer {
    private static AccCountClearer instance = null;

    private final Context context;

    private static synchronized void ensureInstance(Context context) {
        if (instance == null) {
            instance = new AccCountClearer(context);
        }
    }

    public static AccCountClearer getInstance(Context context) {
        if (instance == null) {
            ensureInstance(context);
        }

        return instance;
    }

    private AccCountClearer(Context a) {
        this.context = a;
    }

    public final void clearUnreadCountById(long roomId, Boolean isDetele) {
        // A room id of -1 means no room and is ignored.
        if (roomId != -1) {
            ChatMessage chatRoom = MessageStore.getInstance(context)
                    .getChatRoomById(roomId);
            if (chatRoom != null) {
                clearUnreadCount(roomId, chatRoom.getBody(), isDetele);
            }
        }
    }
    public final void clearUnreadCount(long roomId, String eucId, Boolean isDetele) {

        if (roomId != -1 && !TextUtils.isEmpty(eucId)) {

            // Without a remote service the remote steps are skipped but the broadcast is still
            // sent.
            IXMPPScript imRemote = MmsApp.getXmppScript();
            if (imRemote != null) {
                try {
                    imRemote.deleteRoom(eucId);
                    if(isDetele){
                        MessageStore.getInstance(context).deleteConversationSnippet(roomId);
	                    if(MessageListAdapter.pendingItems.size() > 0){
	                        for(int i = 0; i < MessageListAdapter.pendingItems.size(); i++){
	                            // Each pending item must be a String holding an integer or this
	                            // throws.
	                            imRemote.cancelMessage(Integer.valueOf((String) MessageListAdapter.pendingItems.get(i)));
	                        }
	                    }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // the broadcast is limited to the current package
            Intent intent = new Intent("org.ralvoto.user.CLEAR_COUNT");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

    }
}
