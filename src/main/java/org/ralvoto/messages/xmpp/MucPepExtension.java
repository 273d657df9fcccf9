/*
 * A Smack packet extension carrying a group-chat JID and a description. toXML renders both as
 * child elements of a muc element in its own namespace, for example <muc
 * xmlns='urn:xmpp:ralvoto:muc'><jid>room@host</jid><desc>a &amp; b</desc></muc>.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

final class MucPepExtension implements PacketExtension {
   String mucJid;
   String desc;
   
   public MucPepExtension(String mucJid, String desc) {
      super();
      this.mucJid = mucJid;
      this.desc = desc;
   }
   
   public String getMucJid() {
      return mucJid;
   }
   
   public String getDesc() {
      return desc;
   }
   
   @Override
   public String getElementName() {
      return "muc";
   }
   
   @Override
   public String getNamespace() {
      return "urn:xmpp:ralvoto:muc";
   }
   
   @Override
   public CharSequence toXML() {
      String xml;
      xml = "<" + getElementName() + " xmlns='" + getNamespace() + "'>";
         // escapeForXML turns characters such as & and < into entities, so the values cannot break
         // the element structure.
         xml += "<jid>" + StringUtils.escapeForXML(mucJid) + "</jid>";
         xml += "<desc>" + StringUtils.escapeForXML(desc) + "</desc>";
      xml += "</" + getElementName() + ">";
      
      return xml;      
   }
   
   @Override
   public String toString() {
      return "MUCPEPItem [mucJid=" + mucJid + ", desc=" + desc + "]";
   }
}
