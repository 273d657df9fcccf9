package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamListener;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamRequest;

/**
 * Only logs SOCKS5 bytestream requests with their minimum connect timeout; it takes no action.
 */
final class IncomingSocks5Listener extends Socks5BytestreamListener {
   final RalvotoXMPPService service;
   
   IncomingSocks5Listener(RalvotoXMPPService service) {
      this.service = service;
   }
   
   @Override
   public void incomingBytestreamRequest(Socks5BytestreamRequest request) {
      DebugLog.log("XMPPService", request.getFrom() + " request socks5 sending " + request.getMinimumConnectTimeout());
   }
}
