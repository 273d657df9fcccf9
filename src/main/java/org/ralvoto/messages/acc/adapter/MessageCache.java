package org.ralvoto.messages.acc.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered cache that keeps at most 50 message items
final class MessageCache extends LinkedHashMap
{
  MessageCache(MessageListAdapter adapter)
  {
    // Access order is turned on, so the least recently read item is evicted first.
    super(10, 1.0F, true);
  }

  @Override
  protected final boolean removeEldestEntry(Map.Entry eldest)
  {
    // Keeps the cache at no more than 50 entries after each insert.
    return size() > 50;
  }
}
