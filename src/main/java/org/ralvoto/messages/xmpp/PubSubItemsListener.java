/*
 * Turns a pubsub event message into a PepPublishEvent and passes it to the wrapped
 * ItemEventListener. It takes the node and items from the event, and the timestamp and publisher
 * from the packet's delay information when the packet has any.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;

public final class PubSubItemsListener implements PacketListener {
   final RalvotoXMPPService service;
   private final ItemEventListener listener;
   
   public PubSubItemsListener(RalvotoXMPPService service, ItemEventListener listener) {     
      this.service = service;
      this.listener = listener;
   }
      
   @Override
   public final void processPacket(Packet packet) {
      // The packet must carry a pubsub event that holds an ItemsExtension; a packet without one
      // ends in an exception here.
      EventElement eventElement = (EventElement) packet.getExtension("event", PubSubNamespace.EVENT.getXmlns());
     
      ItemsExtension itemsElem = (ItemsExtension) eventElement.getEvent();
 
      // The urn:xmpp:delay extension is tried first and the older jabber:x:delay namespace second.
      // Without either, the event gets a null timestamp.
      DelayInformation delay = (DelayInformation) packet.getExtension("delay", "urn:xmpp:delay");
      if (null == delay) {
         delay = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
      }
     
      PepPublishEvent eventItems = new PepPublishEvent(itemsElem.getNode(), itemsElem.getItems(), null, ((delay == null) ? null : delay.getStamp()));
      // With delay information, the delay's from address becomes the publisher; otherwise the
      // packet's sender is used.
      eventItems.setFrom((delay == null) ? packet.getFrom() : delay.getFrom());

      listener.handlePublishedItems(eventItems);
      
      return;
   }
}
