package org.ralvoto.messages.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the background loaders: a small thread pool for the loads, the uris being loaded, the
 * callbacks waiting per uri, and a main-thread handler the results are delivered on.
 */
public abstract class BackgroundLoaderManager
{
    private static final int MAX_THREADS = 2;

    /** Uris whose load is queued or running. */
    final Set pendingTaskUris = new HashSet();

    /** Uri -> Set of LoadCallback waiting for it. */
    final HashMap callbacks = new HashMap();

    final Executor executor;

    final Handler callbackHandler;

    BackgroundLoaderManager()
    {
        this.executor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), new NamedThreadFactory(getLogTag()));
        this.callbackHandler = new Handler(Looper.getMainLooper());
    }

    /** Registers a callback for the uri; it is kept until the load for the uri finishes. */
    final boolean addCallback(Uri uri, LoadCallback callback)
    {
        if (uri == null || callback == null)
            throw new NullPointerException();

        Set set = (Set) this.callbacks.get(uri);
        if (set == null)
        {
            set = new HashSet(4);
            this.callbacks.put(uri, set);
        }
        return set.add(callback);
    }

    /** Drops every waiting callback and pending uri; loads already running still finish. */
    public void destroy()
    {
        this.pendingTaskUris.clear();
        this.callbacks.clear();
    }

    /** A copy to iterate over while callbacks may change the original. */
    static Set copy(Set set)
    {
        return new HashSet(set);
    }

    public abstract String getLogTag();
}
