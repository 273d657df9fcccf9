/*
 * A packet filter that accepts only messages carrying a pubsub event whose event element has a
 * given name. When a child name is set, the event's first embedded extension must also have that
 * name.
 */
package org.ralvoto.messages.xmpp;

import java.util.List;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.EmbeddedPacketExtension;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;

final class PubSubEventFilter implements PacketFilter {
   final RalvotoXMPPService service;
   private final String elementName;
   private String childElementName;
    
    PubSubEventFilter(RalvotoXMPPService service, String elementName, String childElementName) {
       this.service = service;
       this.elementName = elementName;
       this.childElementName = childElementName;
    }
    
    public boolean accept(Packet packet) {
       // Only Message packets can carry the events this filter matches; every other packet is
       // rejected before any extension lookup.
       if (!(packet instanceof Message)) {
           return false;
       }
        
       EventElement eventElement = (EventElement) packet.getExtension("event", PubSubNamespace.EVENT.getXmlns());

       if (eventElement == null) {
          return false;
       }
    
       NodeExtension event = eventElement.getEvent();
    
       if (event == null) {
          return false;
       }
        
       if (event.getElementName().equals(elementName)) {
           // A null child name accepts any event with the matching element name. For example,
           // ("items", null) accepts every items event.
           if (childElementName == null) {
             return true;
           }
           else {
             // Events that cannot hold embedded extensions never match when a child name is
             // required.
             if (event instanceof EmbeddedPacketExtension) {
                 
                List<PacketExtension> extensions = ((EmbeddedPacketExtension) event).getExtensions();
                 
                // Only the first embedded extension is compared. An empty list fails, and a match
                // on the second extension alone fails as well.
                if (extensions.size() > 0 && extensions.get(0).getElementName().equals(childElementName)) {
                   return true;
                }
             }
           }
       }
       
       return false;
    }
}
