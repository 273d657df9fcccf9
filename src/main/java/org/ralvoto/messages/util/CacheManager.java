package org.ralvoto.messages.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Hands out the named disk caches under the app's cache folder, one instance per name.
 */
final class CacheManager
{
    private static final int MAX_ENTRIES = 500;

    private static final HashMap caches = new HashMap();

    private CacheManager()
    {
    }

    static synchronized BlobCache getCache(Context context, String name)
    {
        BlobCache cache = (BlobCache) caches.get(name);
        if (cache == null)
        {
            cache = new BlobCache(new File(context.getCacheDir(), name), MAX_ENTRIES);
            caches.put(name, cache);
        }
        return cache;
    }

    /** Removes every cache folder and forgets the open caches. */
    static synchronized void clear(Context context)
    {
        File[] dirs = context.getCacheDir().listFiles();
        if (dirs != null)
        {
            for (int i = 0; i < dirs.length; i++)
            {
                if (caches.containsKey(dirs[i].getName()))
                {
                    File[] files = dirs[i].listFiles();
                    if (files != null)
                        for (int k = 0; k < files.length; k++)
                            files[k].delete();
                }
            }
        }
        caches.clear();
    }
}
