/*
 * Loads message PDUs by uri, answering from caches where it can and otherwise running a PduLoader
 * on the inherited executor. PDUs come from the shared MessageHandler cache, and parsed bodies
 * come from this instance's AdapterCallback. Callbacks for a uri are registered with the base
 * class, and pendingTaskUris keeps a uri from getting a second loader while one is running.
 * LoadResultNotifier later delivers the results and clears that state.
 */
package org.ralvoto.messages.util;

import android.content.Context;
import android.net.Uri;

import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.pdu.cache.PduCacheEntry;
import org.ralvoto.messages.mms.pdu.PduStore;

public final class MemoryCache extends BackgroundLoaderManager
{
    final Context context;
    final PduStore provider;
    /**
     * Static and reassigned by each constructor, so all instances share the most recently fetched
     * MessageHandler.
     */
    private static MessageHandler sessionCache;
    final AdapterCallback pduCache;

    public MemoryCache(Context context)
    {
        this.pduCache = new AdapterCallback();
        sessionCache = MessageHandler.getInstance();
        this.provider = PduStore.getInstance(context);
        this.context = context;
    }

    public final Cancelable load(Uri uri, boolean loadPdu, LoadCallback clb)
    {
        if (uri == null)
            throw new NullPointerException();

        PduCacheEntry pduBody = null;
        PduBody cachedBody = null;
        // The shared cache is locked while it is read; a uri it marks as pending is treated as a
        // miss.
        synchronized (MemoryCache.sessionCache) 
        {
            if (!MemoryCache.sessionCache.isPending(uri))
                pduBody = (PduCacheEntry)MemoryCache.sessionCache.get((Object) uri);
        }

        if (loadPdu)
           cachedBody = (PduBody)this.pduCache.get(uri);

        boolean needPdu = loadPdu && cachedBody == null;
        
        boolean cacheHit = (pduBody != null) && ((pduBody.getPdu()) != null);
        boolean isLoading = this.pendingTaskUris.contains(uri);
        // Inside the else branch the first term is always true, so a loader starts only when none
        // is pending. Example: cached PDU, loadPdu true and no cached body give needPdu true, and
        // a loader is queued unless the uri is already pending.
        boolean sendLoad = !(cacheHit && (!needPdu)) && (!isLoading);
        
        // True when a callback was supplied.
        boolean clbIsNull = clb != null;
        Cancelable src = null;
        if (cacheHit && !needPdu) 
        {
            // A full cache hit is answered on the caller's thread before load returns; the body is
            // null when loadPdu was false.
            if (clbIsNull) 
            {
                LoadResult result = new LoadResult(pduBody.getPdu(), cachedBody);
                Throwable err = null;
                clb.onResult(result, err);
            }
            src = new NoOpCancelable();
        } 
        else
        {
            if (clbIsNull)
                super.addCallback(uri, clb);
            if (sendLoad) 
            {
                // Marked pending before execution, so a second load for the same uri only adds its
                // callback.
                this.pendingTaskUris.add(uri);
                PduLoader loader = new PduLoader(this, uri, loadPdu);
                this.executor.execute(loader);
            }
            
            src = new LoadRequestCancelable(this, clb);
        }

        return src;
    }

    @Override
    public final void destroy() 
    {
        super.destroy();
        synchronized (MemoryCache.sessionCache)
        {
            // Unlike trim, destroy also empties the shared PDU cache that other instances read.
            MemoryCache.sessionCache.purge();
        }        

        this.pduCache.clear();
    }

    /**
     * On low memory: drops the cached message bodies; the PDUs stay in the shared cache.
     */
    public final void trim()
    {
        this.pduCache.clear();
    }

    @Override
    public final String getLogTag()
    {
        return "Mms:PduLoaderManager";
    }
}
