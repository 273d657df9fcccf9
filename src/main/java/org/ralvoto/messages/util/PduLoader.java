/*
 * Background task that loads one uri's PDU through the manager's PduStore and, when asked, builds
 * its PduBody. It then posts a LoadResultNotifier to the manager's callback handler, so results
 * reach callbacks on that handler rather than on the loader's thread. A PduParseException is
 * logged and passed on as the error, together with whatever had loaded before it. The notifier is
 * posted whenever run completes without an unchecked exception.
 */
package org.ralvoto.messages.util;

import android.net.Uri;
import android.util.Log;

import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.pdu.model.MultimediaPdu;
import org.ralvoto.messages.pdu.model.Pdu;

public final class PduLoader implements Runnable
{
    final Uri uri;
    /**
     * Set from load's loadPdu argument; controls whether a body is built.
     */
    private final boolean cacheResult;
    final MemoryCache manager;
    
    public PduLoader(MemoryCache manager, Uri uri, boolean cacheResult)
    {
        this.manager = manager;
        if (uri == null) 
            throw new NullPointerException();
        
        this.uri = uri;
        this.cacheResult = cacheResult;
    }

    @Override
    public final void run()
    {
        Pdu pdu = null;
        PduBody body = null;
        Throwable error = null;
        try
        {
           pdu = manager.provider.load(this.uri);
           if ((pdu != null) && (this.cacheResult))
              body = PduBody.create(this.manager.context, ((MultimediaPdu)pdu).getBody());
        }
        catch (PduParseException e)
        {
           Log.e("Mms:PduLoaderManager", "MmsException loading uri: " + this.uri, e);
           
           error = e;
        }
        
        this.manager.callbackHandler.post(new LoadResultNotifier(this, pdu, body, error));
    }
}
