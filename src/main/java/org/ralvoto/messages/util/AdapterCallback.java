package org.ralvoto.messages.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small least-recently-used cache of loaded message bodies, keyed by uri; holds at most 16
 * entries.
 */
final class AdapterCallback
{
    private static final int MAX_ENTRIES = 16;

    private final LinkedHashMap entries = new LinkedHashMap(8, 0.75f, true)
    {
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            return size() > MAX_ENTRIES;
        }
    };

    final synchronized Object get(Object key)
    {
        return this.entries.get(key);
    }

    final synchronized Object put(Object key, Object value)
    {
        return this.entries.put(key, value);
    }

    final synchronized void clear()
    {
        this.entries.clear();
    }
}
