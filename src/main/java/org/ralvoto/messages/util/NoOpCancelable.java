/*
 * Returned for requests answered at once from cache; cancel does nothing.
 */
package org.ralvoto.messages.util;

public final class NoOpCancelable implements Cancelable
{
    @Override
    public final void cancel()
    {
    }
}
