/*
 * Runs on the manager's callback handler after a PduLoader finishes and delivers its pdu, body and
 * error to each callback registered for the loader's uri, each in its own LoadResult. Afterwards a
 * non-null body goes into the manager's body cache. The uri's callbacks and pending mark are then
 * dropped, so the next load of that uri starts a new PduLoader.
 */
package org.ralvoto.messages.util;

import android.net.Uri;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.pdu.model.Pdu;

final class LoadResultNotifier implements Runnable
{
    final Throwable error;
    final Pdu pdu;
    final PduBody message;
    
    final PduLoader loader;
    LoadResultNotifier(PduLoader loader, Pdu pdu, PduBody message, Throwable error)
    {
        this.loader = loader;
        this.pdu = pdu;
        this.message = message;
        this.error = error;
    }

    @Override
    public final void run()
    {
        Set clbList = (Set)this.loader.manager.callbacks.get(this.loader.uri);
        if (clbList != null) 
        {
            Iterator itr = BackgroundLoaderManager.copy(clbList).iterator();
            while (itr.hasNext()) 
            {
               LoadCallback clb = (LoadCallback)itr.next();
               // Logged only when the tag is loggable at DEBUG (3).
               if (Log.isLoggable("Mms:PduLoaderManager", 3)) 
                  Log.d("Mms:PduLoaderManager", "Invoking pdu callback " + clb);
                
               clb.onResult(new LoadResult(pdu, message), error);
            }
        }

        if (this.message != null)
        {
            AdapterCallback cache = this.loader.manager.pduCache;
            Uri uri = this.loader.uri;
            cache.put(uri, this.message);
        }
        
        // These removals come after every callback has run, so the uri still counts as pending
        // while callbacks execute.
        this.loader.manager.callbacks.remove(this.loader.uri);
        this.loader.manager.pendingTaskUris.remove(this.loader.uri);
    }
   
}
