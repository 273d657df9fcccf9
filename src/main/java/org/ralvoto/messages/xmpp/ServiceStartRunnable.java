/*
 * Runs the service's connect step when posted, so connecting can happen off the thread that
 * schedules it.
 */
package org.ralvoto.messages.xmpp;

final class ServiceStartRunnable implements Runnable
{
    final RalvotoXMPPService service;

    ServiceStartRunnable(RalvotoXMPPService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        service.connect();
    }
}
