package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamListener;
import org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamRequest;

/**
 * Only logs in-band bytestream requests; it neither accepts nor rejects them.
 */
final class IncomingIbbListener extends InBandBytestreamListener {
   final RalvotoXMPPService service;
   
   IncomingIbbListener(RalvotoXMPPService service) {
      this.service = service;
   }
   
   @Override
   public void incomingBytestreamRequest(InBandBytestreamRequest request) {
      DebugLog.log("XMPPService", request.getFrom() + " request ibb sending ");
   }
}
