/*
 * Keeps a process-wide set of Conversation objects and finds them by thread id or by recipient
 * list. Every method locks the single instance, so lookups, inserts and removals from different
 * threads run one at a time. Lookups scan the whole set and return the first match, or null. put
 * refuses duplicates, touch re-inserts only entries already present, and retainThreads prunes
 * every entry whose id is outside a given set.
 */
package org.ralvoto.messages.voice;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ralvoto.messages.util.Logger;

/**
 * 会话缓存<br>
 * <b>单例模式: <br>
 * </b>
 * <ul>
 * <li>static getInstance()</li>
 * </ul>
 * 
 * <b>功能描述:</b>
 * <ul>
 * <li>根据会话的threadId或联系人查找缓存中的会话</li>
 * </ul>
 */
final class ConversationCache {

	private final static ConversationCache INSTANCE = new ConversationCache();

	static ConversationCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Membership uses Conversation's equals and hashCode, and iteration order is unspecified.
	 */
	private final HashSet cache;

	// 单例模式
	private ConversationCache() {
		cache = new HashSet(10);
	}

	static Conversation getByThreadId(long threadId) {
		synchronized (INSTANCE) {
			// Logs only when the tag is loggable at level 2, the verbose level.
			if (Log.isLoggable("Mms:threadcache", 2))
				Logger.logDebug((new StringBuilder())
						.append("Conversation get with threadId: ")
						.append(threadId).toString());
			Iterator iterator = INSTANCE.cache.iterator();
			Conversation conv;
			// Scans until a conversation with the requested thread id turns up; an empty cache or
			// no match returns null.
			do {
				if (!iterator.hasNext())
					return null;
				conv = (Conversation) iterator.next();
			} while (conv.getThreadId() != threadId);
			return conv;
		}
	}

	static Conversation getByRecipients(ContactList contactList) {
		synchronized (INSTANCE) {
			if (Log.isLoggable("Mms:threadcache", 2))
				Logger.logDebug((new StringBuilder())
						.append("Conversation get with ContactList: ")
						.append(contactList).toString());
			Iterator iterator = INSTANCE.cache.iterator();
			while (iterator.hasNext()) {
				Conversation conv = (Conversation) iterator.next();
				// Conversations of type 1 are never matched by recipients; ContactList.equals
				// compares without regard to order.
				if (conv.type != 1 && conv.getRecipients().equals(contactList))
					return conv;
			}

			return null;
		}
	}

	static void put(Conversation conversation) {
		synchronized (INSTANCE) {
			if (Log.isLoggable("Mms:threadcache", 2))
				Log.d("Conversation",
						(new StringBuilder())
								.append("Conversation.Cache.put: conv= ")
								.append(conversation).append(", hash: ")
								.append(conversation.hashCode()).toString());
			// A conversation already present is a caller error and throws, rather than leaving one
			// copy silently.
			if (INSTANCE.cache.contains(conversation))
				throw new IllegalStateException((new StringBuilder())
						.append("cache already contains ").append(conversation)
						.append(" threadId: ").append(conversation.threadId)
						.toString());
			INSTANCE.cache.add(conversation);
			return;
		}
	}

	static boolean touch(Conversation conversation) {
		boolean flag = false;
		synchronized (INSTANCE) {
			if (Log.isLoggable("Mms:threadcache", 2))
				Logger.logDebug((new StringBuilder())
						.append("Conversation.Cache.put: conv= ")
						.append(conversation).append(", hash: ")
						.append(conversation.hashCode()).toString());
			// Only an existing entry is removed and added back, returning true; an absent
			// conversation is not inserted and the result is false.
			if (INSTANCE.cache.contains(conversation)) {
				INSTANCE.cache.remove(conversation);
				INSTANCE.cache.add(conversation);
				flag = true;
			}
			return flag;
		}
	}

	static void removeByThreadId(long threadId) {
		synchronized (INSTANCE) {
			Iterator iterator = INSTANCE.cache.iterator();
			Conversation conv;
			do {
				if (!iterator.hasNext())
					return;
				conv = (Conversation) iterator.next();
			} while (conv.getThreadId() != threadId);
			// Only the first conversation with that thread id is removed.
			INSTANCE.cache.remove(conv);
			return;
		}
	}

	static void dump() {
		synchronized (INSTANCE) {
			Logger.logDebug("Conversation dumpCache: ");
			Iterator iterator = INSTANCE.cache.iterator();
			do {
				if (!iterator.hasNext())
					break;
				Conversation conv = (Conversation) iterator.next();
				Logger.logDebug((new StringBuilder()).append("   conv: ")
						.append(conv.toString()).append(" hash: ")
						.append(conv.hashCode()).toString());
			} while (true);
		}
	}

	static void retainThreads(Set threads) {
		synchronized (INSTANCE) {
			for (Iterator iterator = INSTANCE.cache.iterator(); iterator
					.hasNext();) {
				Conversation conv = (Conversation) iterator.next();
				// Ids are boxed as Long, so the set must hold Long values; removing through the
				// iterator avoids a ConcurrentModificationException.
				if (!threads.contains(Long.valueOf(conv.getThreadId())))
					iterator.remove();
			}

		}
	}
}
