/*
 * Prepares Smack for the service and then builds its connection. SmackAndroid is set up with the
 * application context, the default packet reply timeout is set to 30000 ms and the default ping
 * interval to 60 seconds, all before initConnection runs.
 */
package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

final class XmppInitRunnable implements Runnable
{
    final RalvotoXMPPService service;
    
    XmppInitRunnable(RalvotoXMPPService service)
    {
        this.service = service;
        
    }

    @Override
    public final void run()
    {
        // The returned handle is kept on the service so it stays reachable after this runnable
        // ends.
        service.smackAndroid = SmackAndroid.init(service.getApplicationContext());
        SmackConfiguration.setDefaultPacketReplyTimeout(30000);
        // This is a default, so it reaches only ping managers created after this call, such as any
        // made during initConnection below.
        PingManager.setDefaultPingInterval(60);
        service.initConnection();
    }
}
