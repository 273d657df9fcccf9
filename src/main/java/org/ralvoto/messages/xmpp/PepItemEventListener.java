/*
 * Turns published PEP items into app broadcasts about group chat rooms. For each item in an event
 * it keeps only payload items whose payload is a MucPepExtension with a non-empty room JID, and
 * sends one broadcast per such item. Delayed events also carry their publish time.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;

final class PepItemEventListener implements ItemEventListener
{
    final RalvotoXMPPService service;

    PepItemEventListener(RalvotoXMPPService service)
    {
        this.service = service;
    }

    @Override
    public final void handlePublishedItems(ItemPublishEvent event)
    {
        List<Item> items = event.getItems();
        Iterator<Item> iterator = items.iterator();
        
        while (iterator.hasNext()) {
            Item item = iterator.next();
            
            PayloadItem payload;
            
            // Plain items with no payload are skipped without stopping the loop; the checks below
            // also skip item by item.
            if (item instanceof PayloadItem) {
                payload = (PayloadItem)item;
            } else {
                continue;
            }
           
            PacketExtension extension = payload.getPayload();
            MucPepExtension mucPepExtension;
            
            if ((extension instanceof MucPepExtension)) {
                mucPepExtension = (MucPepExtension)extension;
            } else {
                continue;
            }
            
            String mucJid = mucPepExtension.getMucJid();
            if (TextUtils.isEmpty(mucJid)) {
                continue;
            }
            
            // This broadcast uses its own action rather than createBroadcastIntent, is limited to
            // this app's package, and also reaches it while its components are stopped.
            Intent broadcastIntent = new Intent("xmpp_pep_broadcast");
            broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            broadcastIntent.setPackage(service.getPackageName());
            broadcastIntent.putExtra("xmpp_type", 110);
            // The sender is taken from the event by PepPublishEvent.fromOf, the same for every
            // item in one event.
            broadcastIntent.putExtra("xmpp_from", PepPublishEvent.fromOf(event));
            broadcastIntent.putExtra("xmpp_mucroom", mucJid);
            broadcastIntent.putExtra("xmpp_text", mucPepExtension.getDesc());
            
            // Only delayed events are marked offline, and their timestamp is the publish date in
            // milliseconds since the epoch from Date.getTime.
            if (event.isDelayed()) {
                broadcastIntent.putExtra("xmpp_offline_emsg", true);
                broadcastIntent.putExtra("xmpp_offline_emsg_timestamp", event.getPublishedDate().getTime());
            }
            
            service.sendBroadcast(broadcastIntent);
        }
    }
}
