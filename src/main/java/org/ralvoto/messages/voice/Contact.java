/*
 * Represents one address, either a phone number or an email, together with the contact details
 * loaded for it, backed by a shared ContactCache that init creates. getContact returns the cached
 * instance for a matching address and schedules a reload when that instance is stale;
 * removeFromCache and invalidateAll change the same shared cache. Listeners registered here are
 * notified by the cache when a reload changes a contact. Most accessors synchronize on the
 * instance, which is the same lock the cache holds while it fills in fields.
 */
package org.ralvoto.messages.voice;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils3;

public final class Contact {
	private String nameAndNumber; // name and number formatted for display
	String status; // transient status message
	boolean stale; // whether or not we should load

	/**
	 * Set by the cache to 1 when the data comes from a phone lookup and to 2 when it comes from an
	 * email lookup.
	 */
	int sourceType;

	long personId; // person id of contact
	/**
	 * True only after setNumber is called again after construction, because initialize clears it
	 * right after its own setNumber call.
	 */
	private boolean numberSet;
	String number;
	String name;
	String label;
	String extraData;
	private long timestamp;
	boolean self;
	boolean sendToVoicemail; // whether or not calls should go to voicemail

	private boolean marked = false;

	int presenceIconResId; // resource id for the presence icon
	long dataId;
	byte[] photoBytes;
	BitmapDrawable avatar; // cached avatar

	/**
	 * True while a reload is pending. loadContact waits on this instance while it is set, and
	 * updateContact clears it and calls notifyAll.
	 */
	boolean loading;
	/**
	 * Guarded by its own monitor. updateContact copies the set before notifying, so listeners can
	 * be added or removed during a notification.
	 */
	static final HashSet<ConversationListener> sListeners = new HashSet<ConversationListener>();

	/**
	 * Null until init runs, so getContact, refresh, invalidateAll and removeFromCache all require
	 * init to have been called first.
	 */
	private static ContactCache sCache;
	private static final Object sLock = new Object();

	Contact(String number, byte unused) {
		this(number);
	}

	/**
	 * Lets the cache compare names and labels when either side may be null.
	 */
	static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	private Contact() {
		// The self contact uses a fixed key string as its number instead of a real address.
		initialize("Self_Item_Key", "");
		self = true;
	}

	private Contact(String number) {
		initialize(number, "");
	}

	/**
	 * Leaves the contact stale, so the first getContact for it schedules a load.
	 */
	private void initialize(String number, String name) {
		dataId = -1L;
		this.name = name;
		setNumber(number);
		numberSet = false;
		label = "";
		personId = 0L;
		presenceIconResId = 0;
		stale = true;
		sendToVoicemail = false;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return String
				.format(Locale.US,
						"{ number=%s, name=%s, nameAndNumber=%s, label=%s, person_id=%d, hash=%d method_id=%d }",
						new Object[] { this.number != null ? this.number
								: "null",
								this.name != null ? this.name : "null",
								this.nameAndNumber != null ? this.nameAndNumber
										: "null",
								this.label != null ? this.label : "null",
								Long.valueOf(this.personId),
								Integer.valueOf(hashCode()),
								Long.valueOf(this.dataId) });
	}

	public static Contact getContact(String number, boolean isSynchronousLoad) {
		return sCache.getContact(number, isSynchronousLoad);

	}

	/**
	 * Must build the key exactly as ContactCache.getOrCreateContact does, or it searches the wrong
	 * bucket. Holding the cache lock also guards the shared digit buffer that keyForNumber uses.
	 * Only the first matching entry is removed, and a bucket left empty is dropped from the map.
	 */
	public final void removeFromCache() {
		synchronized (sCache) {
			String number = this.getNumber();

			int exactMatch = 0;
			String key;
			// Self contacts, emails and addresses that pass MessageUtils3.isValidAddress need an
			// exact string match; all others are matched loosely with PhoneNumberUtils.compare.
			if ((isSelf()) || (MessageUtils.isEmailAddress(number))
					|| (MessageUtils3.isValidAddress(Conversation.normalizeNumber(number)))) {
				exactMatch = 1;
			}
			if (exactMatch != 0) {
				key = number;
			} else if (Conversation.isServiceAddress(number)) {
				key = number;
			} else {
				key = ContactCache.keyForNumber(number,
						ContactCache.sDigitBuffer);
			}

			ArrayList bucket = (ArrayList) sCache.buckets.get(key);
			if (bucket != null) {
				int j = bucket.size();
				for (int n = 0; n < j; n++) {
					Contact contact = (Contact) bucket.get(n);
					if (exactMatch != 0) {
						if (number.equals(contact.number)) {
							bucket.remove(n);
							break;
						}
					} else if (PhoneNumberUtils.compare(number, contact.number)) {
						bucket.remove(n);
						break;
					}
				}
				if (bucket.size() == 0)
					sCache.buckets.remove(key);
			}
		}
	}

	public static void invalidateAll() {
		sCache.markAllStale();
	}

	public final boolean isSelf() {
		return this.self;
	}

	/**
	 * Example: the name "Ann" gives "Ann <" + formatted number + ">"; an empty name, or a name
	 * equal to the number, gives just the formatted number. Email addresses are never reformatted.
	 */
	private static String formatNameAndNumber(String name, String number) {
		String formattedNumber = number;
		synchronized (sLock) {
			// Format like this: name <formatted number>
			if (!MessageUtils.isEmailAddress(number))
				formattedNumber = PhoneNumberUtils.formatNumber(number);
			String formattedString = (TextUtils.isEmpty(name) || name.equals(number)) ? formattedNumber
					: name + " <" + formattedNumber + ">";

			return formattedString;
		}
	}

	/**
	 * Follows the same rules as formatNameAndNumber but puts the number first, so "Ann" gives the
	 * formatted number followed by "<=>Ann".
	 */
	public static String formatNumberAndName(String name, String number) {
		String formattedNumber = number;
		// Format like this: formatted number<=>name
		//               or  formatted number
		if (!MessageUtils.isEmailAddress(number))
			formattedNumber = PhoneNumberUtils.formatNumber(number);
		String formattedString = (TextUtils.isEmpty(name) || name.equals(number)) ? formattedNumber
				: formattedNumber + "<=>" + name;

		return formattedString;
	}

	/**
	 * Forces a reload: with stale set, the cache call below starts an asynchronous load unless one
	 * is already running.
	 */
	public final synchronized void refresh() {
		this.stale = true;
		sCache.getContact(number, false);
	}

	public final synchronized String getNumber() {
		return this.number;
	}

	/**
	 * Builds nameAndNumber from the current name. setName does not rebuild it, so
	 * updateNameAndNumber must run after a name change.
	 */
	public final synchronized void setNumber(String newNumber) {
		this.number = newNumber;
		updateNameAndNumber();
		numberSet = true;
	}

	public final boolean isNumberSet() {
		return this.numberSet;
	}

	public final void clearNumberSet() {
		numberSet = false;
	}

	/**
	 * Falls back to the number when the name is null or empty.
	 */
	public final synchronized String getDisplayName() {
		return TextUtils.isEmpty(this.name) ? this.number : this.name;
	}

	public final synchronized String getNameAndNumber() {
		return this.nameAndNumber;
	}

	/**
	 * Not synchronized itself; the callers shown here (setNumber and updateContact) already hold
	 * the contact lock.
	 */
	final void updateNameAndNumber() {
		// Determine a consistent way for formatting contacts
		nameAndNumber = formatNameAndNumber(this.name, this.number);
	}

	public final synchronized long getTimestamp() {
		return timestamp;
	}

	public final synchronized void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public static void addListener(ConversationListener listener) {
		synchronized (sListeners) {
			sListeners.add(listener);
		}
	}

	public static void removeListener(ConversationListener listener) {
		synchronized (sListeners) {
			sListeners.remove(listener);
		}
	}

	public final synchronized boolean isEmailAddress() {
		return MessageUtils.isEmailAddress(number);
	}

	/**
	 * Must run before any lookup. Calling it again replaces the cache, which drops every cached
	 * contact; it also initializes IdReceiver.
	 */
	public static void init(Context context) {
		sCache = new ContactCache(context, (byte) 0);
		IdReceiver.init(context);
	}

	public final void setMarked(boolean marked) {
		this.marked = marked;
	}

	public final boolean isMarked() {
		return marked;
	}
}
