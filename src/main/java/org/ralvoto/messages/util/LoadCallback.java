/*
 * Receives a load's LoadResult together with any Throwable raised while loading.
 */
package org.ralvoto.messages.util;

public abstract interface LoadCallback
{
    public abstract void onResult(Object result, Throwable error);
}
