package org.ralvoto.messages.xmpp;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of the XMPP service, named "XMPPService-1", "XMPPService-2", ...
 */
final class AgreeClickListener implements ThreadFactory {

    private final AtomicInteger counter = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
        return new Thread(r, "XMPPService-" + counter.getAndIncrement());
    }
}
