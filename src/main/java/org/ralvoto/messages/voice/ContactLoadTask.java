package org.ralvoto.messages.voice;

/**
 * Loads one stale contact through the cache, off the caller's thread unless it is synchronous.
 */
final class ContactLoadTask implements Runnable {
	final ContactCache cache;
	final Contact contact;

	ContactLoadTask(ContactCache cache, Contact contact) {
		this.cache = cache;
		this.contact = contact;
	}

	public final void run() {
		ContactCache.updateContact(this.cache, this.contact);
	}
}
