/*
 * Runnable that asks the given ContactCache to load photo bytes for one Contact.
 */
package org.ralvoto.messages.voice;

final class RecipientUpdateTask implements Runnable {

	final ContactCache updater;
	final Contact recipient;

	RecipientUpdateTask(ContactCache contactCache, Contact contact) {
		updater = contactCache;
		recipient = contact;
	}

	public final void run() {
		updater.loadPhotoBytes(recipient);
	}
}
