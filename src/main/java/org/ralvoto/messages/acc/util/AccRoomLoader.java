/*
 * Keeps room records and listeners keyed by room id (eucId) and fills them from MessageStore or
 * the network. The constructors and bindListener look a room up in the store and start
 * LoadSubjectTask on a new thread when it is missing. refresh starts RoomInfoTask for this
 * loader's own eucId instead. Both tasks write into roomsByEucId and the store, then post to
 * handler, a RoomHandler built on this loader. The maps are therefore read and written by those
 * background threads as well as by callers.
 */
package org.ralvoto.messages.acc.util;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import cn.belrotor.client.ClientInfo;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.IXMPPScript;

public final class AccRoomLoader {
    final Context context;
    final Map roomsByEucId;
    final Map listeners;
    final Map loadingFlags;
    final Handler handler;
    private final String eucId;
    
    public AccRoomLoader(Context context, ChatMessage room, RoomInfoListener listener) {
        this.handler = new RoomHandler(this);
        this.context = context;
        roomsByEucId = new HashMap();
        listeners = new HashMap();
        loadingFlags = new HashMap();
        // A room's body is its eucId; this constructor caches the given room and listener without
        // touching the store.
        eucId = room.getBody();
        roomsByEucId.put(room.getBody(), room);
        listeners.put(room.getBody(), listener);
    }

    public AccRoomLoader(Context context, String eucId, RoomInfoListener listener) {
        this.handler = new RoomHandler(this);
        this.context = context;
        roomsByEucId = new HashMap();
        listeners = new HashMap();
        loadingFlags = new HashMap();
        listeners.put(eucId, listener);
        this.eucId = eucId;
        // A stored room is cached under its body; a missing one is fetched, and LoadSubjectTask
        // caches it once the fetch succeeds.
        ChatMessage room = MessageStore.getInstance(this.context)
                .getChatRoomByEucId(eucId);
        if (room == null) {
            loadRoomFromNet(this.eucId);
        } else {
            roomsByEucId.put(room.getBody(), room);
        }
    }

    /**
     * A listener already bound to the same eucId is replaced.
     */
    public final void bindListener(String eucId, RoomInfoListener listener) {
        listeners.put(eucId, listener);
        ChatMessage room = MessageStore.getInstance(context)
                .getChatRoomByEucId(eucId);
        if (room == null) {
            loadRoomFromNet(eucId);
        } else {
            roomsByEucId.put(room.getBody(), room);
        }

    }


    public final void refresh() {
        String eucId = this.eucId;
        IXMPPScript xmppService = MmsApp.getXmppScript();
        if (xmppService != null) {
            // Nothing happens without the XMPP service; the cached record for this eucId is handed
            // to the task, which updates it in place.
            ChatMessage room = (ChatMessage) roomsByEucId.get(eucId);
            (new Thread(new RoomInfoTask(this, xmppService, eucId, room)))
                    .start();
        }
    }
    
    public final void reload() {
        loadRoomFromNet(eucId);
    }

    /**
     * The fetch is skipped without the XMPP service; the client id is sent along with the eucId.
     */
    private void loadRoomFromNet(String eucId) {
        if (MmsApp.getXmppScript() != null) {
            String loginusr = ClientInfo.getClientId(context);
            (new Thread(new LoadSubjectTask(this, loginusr, eucId))).start();
        }
    }
}
