package org.ralvoto.messages.acc.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered cache that keeps at most 50 message items
final class PrivateMessageCache extends LinkedHashMap {
	PrivateMessageCache(PrivateMessageListAdapter adapter) {
		// The third argument true makes iteration follow access order, which removeEldestEntry
		// relies on to drop the least recently used item.
		super(10, 1.0F, true);
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		// Evicts after an insert once the size passes 50, so at most 50 entries remain.
		return size() > 50;
	}
}
