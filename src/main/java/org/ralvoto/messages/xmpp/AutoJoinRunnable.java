/*
 * Reads the saved map of auto-join rooms to nicknames and schedules one join task per usable entry
 * on the service's scheduler. Joins are spread out rather than sent together, and each task
 * re-checks the connection when it fires.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.ralvoto.messages.account.MessageStore;
import org.jivesoftware.smack.XMPPConnection;

final class AutoJoinRunnable implements Runnable
{
    final RalvotoXMPPService service;
    
    final Context context;
    
    final XMPPConnection connection;

    AutoJoinRunnable(RalvotoXMPPService service, Context context, XMPPConnection xmppConn)
    {
        this.service = service;
        this.context = context;
        this.connection = xmppConn;
    }

    @Override
    public final void run()
    {
        MessageStore msgStore = MessageStore.getInstance(context);
        // The map is keyed by room with the nickname as value; a HashMap gives no fixed order, so
        // which room gets which delay can vary between runs.
        HashMap rooms = msgStore.getAllAutoJoinRooms();
        
        if (rooms != null && rooms.size() > 0) {
            int count = 0;
            
            Iterator iterator = rooms.keySet().iterator();
            
            while (iterator.hasNext()) {
                String room = (String)iterator.next();
                String nickname = (String)rooms.get(room);
                
                // Entries with an empty nickname are skipped, as are those whose nickname lacks
                // the service's owner prefix when that prefix is set; with a null prefix any
                // non-empty nickname passes.
                if (TextUtils.isEmpty(nickname) || ((service.mucOwnerPrefix != null) 
                        && (!nickname.startsWith(service.mucOwnerPrefix)))) {
                    continue;
                }
                
                // joins are staggered ten seconds apart
                ++count;
                service.scheduler.schedule(new AutoJoinMucTask(this, room, nickname), count * 10, TimeUnit.SECONDS);
            }
        }
    }
}
