package org.ralvoto.messages.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Process-wide cache of loaded PDUs keyed by their message uri. A uri marked pending is being
 * written and must not be served from the cache. Callers lock the instance around compound use.
 */
public final class MessageHandler
{
    private static MessageHandler instance;

    private final HashMap entries = new HashMap();
    private final HashSet pending = new HashSet();

    private MessageHandler()
    {
    }

    public static synchronized MessageHandler getInstance()
    {
        if (instance == null)
            instance = new MessageHandler();
        return instance;
    }

    public synchronized Object get(Object uri)
    {
        return this.entries.get(uri);
    }

    public synchronized boolean isPending(Uri uri)
    {
        return this.pending.contains(uri);
    }

    /**
     * Removes the entry of the uri; for a thread uri (…/conversations/N) every cached message
     * of the store is dropped, since the cache does not know which messages belong to it.
     */
    public synchronized void deleteCachedPdu(Uri uri)
    {
        if (uri == null)
            return;
        if (this.entries.remove(uri) == null && uri.getPath() != null
                && uri.getPath().startsWith("/conversations"))
        {
            Iterator it = this.entries.keySet().iterator();
            while (it.hasNext())
            {
                it.next();
                it.remove();
            }
        }
        this.pending.remove(uri);
    }

    public synchronized void purge()
    {
        this.entries.clear();
        this.pending.clear();
    }
}
