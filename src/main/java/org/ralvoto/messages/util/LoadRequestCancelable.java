/*
 * Cancelable that MemoryCache.load returns when a load is queued; it keeps the manager and
 * callback, and cancel sets the cancelled flag.
 */
package org.ralvoto.messages.util;

final class LoadRequestCancelable implements Cancelable 
{
   private boolean cancelled;
   final MemoryCache manager;
   final LoadCallback callback;
   
   LoadRequestCancelable(MemoryCache manager, LoadCallback callback)
   {
      this.manager = manager;
      this.callback = callback;
   }

   @Override
   public final void cancel()
   {
      this.cancelled = true;
   }
}
