/*
 * Handle for abandoning a request; MemoryCache.load returns one from each call.
 */
package org.ralvoto.messages.util;

public abstract interface Cancelable
{
    public abstract void cancel();
}
