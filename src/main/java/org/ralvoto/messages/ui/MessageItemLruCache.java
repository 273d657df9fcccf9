/*
 * Keeps at most 50 MessageItem entries in access order. A lookup refreshes an entry, and each
 * insert past 50 drops the least recently used one.
 */
package org.ralvoto.messages.ui;

import java.util.LinkedHashMap;
import java.util.Map;

final class MessageItemLruCache extends LinkedHashMap
{
    MessageItemLruCache(MessageListAdapter adapter)
    {
      super(10, 1.0F, true);
      this.adapter = adapter;
    }

    final MessageListAdapter adapter;

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
      return size() > 50;
    }
}
