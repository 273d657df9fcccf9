/*
 * Caches Contact objects in buckets keyed by address and fills them in from the platform contacts
 * provider. getContact finds or creates the contact; when it is stale and not already loading, a
 * ContactLoadTask runs either on the calling thread or on the TaskQueue. updateContact queries the
 * provider again by email or by phone number, copies any changed fields into the cached contact,
 * notifies Contact's listeners and wakes the threads waiting for the load. The cache lock guards
 * the bucket map and the shared digit buffer, while each contact's own lock guards its fields and
 * its loading flag.
 */
package org.ralvoto.messages.voice;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils3;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class ContactCache {
	private final TaskQueue loader;
	final Context context;
	/**
	 * Phone numbers share a bucket keyed by at most their last five digits, so one list can hold
	 * several contacts, told apart by PhoneNumberUtils.compare. Emails, valid addresses and
	 * service addresses are keyed by their full string.
	 */
	final HashMap<String, ArrayList<Contact>> buckets;

	private static final Uri dataUri = ContactsContract.Data.CONTENT_URI;
	/**
	 * Column order matters: queryContactByNumber reads these columns by index, 0 through 8.
	 */
	private static final String[] phoneProjection = new String[] {
			ContactsContract.Data._ID, ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA3, ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.Data.CONTACT_PRESENCE,
			ContactsContract.Data.CONTACT_STATUS,
			ContactsContract.Data.DATA4, ContactsContract.Data.SEND_TO_VOICEMAIL };

	private static final Uri emailUri = ContactsContract.Data.CONTENT_URI;
	/**
	 * Read by index in queryContactByEmail: the name comes from index 1, falling back to the
	 * display name at index 4.
	 */
	private static final String[] emailProjection = new String[] {
			ContactsContract.Data._ID, ContactsContract.Data.DATA4,
			ContactsContract.Data.CONTACT_PRESENCE,
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.Data.SEND_TO_VOICEMAIL };

	/**
	 * Shared by every key computation, so it may only be used while holding this cache's lock.
	 */
	static CharBuffer sDigitBuffer = CharBuffer.allocate(5);

	ContactCache(Context context, byte unused) {
		this(context);
	}

	// Reloads the contact's data and notifies the listeners when anything changed.
	static void updateContact(ContactCache cache, Contact contact) {
		if (contact == null) {
			return;
		}
		Contact entry;
		// A contact without a number is compared with itself, so nothing is copied and only the
		// loading flag is cleared.
		if (contact.number == null) {
			entry = contact;
		} else {
			String convertedNumber = Conversation.normalizeNumber(contact.number);
			if (contact.self) {
				if (MessageUtils.isEmailAddress(contact.number)) {
					entry = cache.queryContactByEmail(convertedNumber);
				} else {
					entry = cache.queryContactByNumber(convertedNumber);
				}
			} else if (MessageUtils.isEmailAddress(convertedNumber)) {
				entry = cache.queryContactByEmail(convertedNumber);
			} else {
				entry = cache.queryContactByNumber(convertedNumber);
			}
		}
		// The provider query above runs without the contact lock; only the comparison and the copy
		// below hold it.
		synchronized (contact) {
			// A null entry counts as unchanged. Status, extraData, avatar and number are not
			// compared, so a change confined to those fields is not copied.
			boolean unchanged = entry == null
					|| contact.sourceType == entry.sourceType
					&& contact.dataId == entry.dataId
					&& contact.personId == entry.personId
					&& contact.presenceIconResId == entry.presenceIconResId
					&& contact.sendToVoicemail == entry.sendToVoicemail
					&& Contact.emptyIfNull(contact.name).equals(Contact.emptyIfNull(entry.name))
					&& Contact.emptyIfNull(contact.label).equals(Contact.emptyIfNull(entry.label))
					&& Arrays.equals(contact.photoBytes, entry.photoBytes);
			if (!unchanged) {
				contact.number = entry.number;
				contact.label = entry.label;
				contact.personId = entry.personId;
				contact.presenceIconResId = entry.presenceIconResId;
				contact.status = entry.status;
				contact.photoBytes = entry.photoBytes;
				contact.avatar = entry.avatar;
				contact.dataId = entry.dataId;
				contact.sourceType = entry.sourceType;
				contact.extraData = entry.extraData;
				contact.name = entry.name;
				// Fixed names are chosen by matching the display name, which is the number here
				// because the name is empty.
				if (TextUtils.isEmpty(contact.name)) {
					// Built-in addresses without a contact get a fixed display name.
					if (contact.getDisplayName().startsWith(MessageUtils2.assistantAddress)
							|| contact.getDisplayName().equals(MessageUtils2.robotNumber)) {
						contact.name = cache.context.getResources().getString(R.string.em_robot_andrew);
					} else if (contact.getDisplayName().startsWith(MessageUtils2.adminAddress)
							|| contact.getDisplayName().equals(MessageUtils2.studioNumber)) {
						contact.name = cache.context.getResources().getString(R.string.ralvoto_studio);
					} else if (contact.getDisplayName().startsWith(MessageUtils2.robotAddress)) {
						contact.name = cache.context.getResources().getString(R.string.em_system);
					} else if (contact.getDisplayName().startsWith(MessageUtils2.notesAddress)
							|| contact.getDisplayName().equals(MessageUtils2.notesNumber)) {
						contact.name = cache.context.getResources().getString(R.string.em_my_notes);
					} else if (contact.getDisplayName().startsWith(MessageUtils2.diaryAddress)
							|| contact.getDisplayName().equals(MessageUtils2.diaryNumber)) {
						contact.name = cache.context.getResources().getString(R.string.em_my_diary);
					} else if (contact.getDisplayName().startsWith(MessageUtils2.balanceAddress)
							|| contact.getDisplayName().equals(MessageUtils2.cashesNumber)) {
						contact.name = cache.context.getResources().getString(R.string.em_my_cashes);
					} else if (contact.getDisplayName().startsWith(MessageUtils2.noticeAddress)
							|| contact.getDisplayName().equals(MessageUtils2.noticeNumber)) {
						contact.name = cache.context.getResources().getString(R.string.em_title_acc_notices);
					}
				}
				contact.sendToVoicemail = entry.sendToVoicemail;
				contact.updateNameAndNumber();
				// Listeners are notified only when the contact has a number.
				if (!TextUtils.isEmpty(contact.number)) {
					HashSet<ConversationListener> listeners;
					synchronized (Contact.sListeners) {
						// Cloned under the lock so that listeners run without holding it.
						listeners = (HashSet<ConversationListener>) Contact.sListeners.clone();
					}
					for (ConversationListener listener : listeners) {
						listener.onUpdate(contact);
					}
				}
			}
			synchronized (contact) {
				// Reached on every path, changed or not, so threads waiting in loadContact always
				// wake up.
				contact.loading = false;
				contact.notifyAll();
			}
		}
	}

	private ContactCache(Context context) {
		this.loader = new TaskQueue();
		this.buckets = new HashMap();
		this.context = context;
	}

	public final Contact getContact(String forNumber,
			boolean isSynchronousLoad) {
		return loadContact(forNumber, isSynchronousLoad);
	}

	/**
	 * For a stale contact, stale is cleared, loading is set and a task is built; a synchronous
	 * caller then runs it here, and any other caller queues it. A synchronous caller first waits
	 * out any load already in flight. Null or empty input uses the empty-string key.
	 */
	private Contact loadContact(String forNumber, boolean isSynchronousLoad) {
		if (TextUtils.isEmpty(forNumber))
			forNumber = "";
		Contact contact = getOrCreateContact(forNumber);
		Runnable runnable = null;
		synchronized (contact) {
			// Interrupts are ignored, and the wait goes on until loading is cleared.
			while ((isSynchronousLoad) && (contact.loading)) {
				try {
					contact.wait();
				} catch (InterruptedException e) {
				}
			}
			// Because stale is cleared before the load runs, a markAllStale during the load sets
			// it again, and the next getContact schedules another load.
			if ((contact.stale) && (!contact.loading)) {
				contact.stale = false;
				runnable = new ContactLoadTask(this, contact);
				contact.loading = true;
			}
		}
		// The task runs after the contact lock is released, so other threads can read the contact
		// while it loads.
		if (runnable != null) {
			if (isSynchronousLoad)
				runnable.run();
			else
				loader.enqueue(runnable);
		}

		return contact;
	}

	/**
	 * Always returns a new Contact with sourceType 1. When the number is empty, the query fails or
	 * no row matches, it carries only the number, although the fallback lookup may add a display
	 * name.
	 */
	private Contact queryContactByNumber(String forNumber) {
		String number = forNumber;
		// An id such as tester2 stays whole: stripped to its digits, the entry would no longer
		// match its own address and a new one would be made on every lookup.
		if (!Conversation.isServiceAddress(forNumber)) {
			number = Conversation.normalizeNumber(forNumber);
		}

		Contact contact = new Contact(number, (byte) 0);
		contact.sourceType = 1;


		// Normalized again even for service addresses, so the SQL always compares normalized
		// numbers.
		String convertedPhoneNumber = Conversation
				.normalizeNumber(number);
		String lastNseNumber = PhoneNumberUtils
				.toCallerIDMinMatch(convertedPhoneNumber);
		if ((TextUtils.isEmpty(convertedPhoneNumber))
				|| (TextUtils.isEmpty(lastNseNumber)))
			return contact;

		// A row must share the caller-ID min match and be a suffix of the number. Example: the
		// converted number "16505551234" has length 11; a row "6505551234" of length 10 matches
		// because substr from 11 - 10 + 1 = 2 equals that row.
		String numberLength = String.valueOf(convertedPhoneNumber.length());
		String whereClauseStr = "";
		String[] selectionArgs = null;
		if (TextUtils.isEmpty(null)) {
			whereClauseStr = " Data._ID IN "
					+ " (SELECT DISTINCT lookup.data_id " + " FROM "
					+ " (SELECT data_id, normalized_number, length(normalized_number) as len "
					+ " FROM phone_lookup "
					+ " WHERE min_match = ?) AS lookup " + " WHERE "
					+ " (lookup.len <= ? AND "
					+ " substr(?, ? - lookup.len + 1) = lookup.normalized_number))";
			selectionArgs = new String[] { lastNseNumber, numberLength,
					convertedPhoneNumber, numberLength };
		} else {
			whereClauseStr = " Data._ID IN "
					+ " (SELECT DISTINCT lookup.data_id " + " FROM "
					+ " (SELECT data_id, normalized_number, length(normalized_number) as len "
					+ " FROM phone_lookup "
					+ " WHERE min_match = ?) AS lookup " + " WHERE "
					+ "lookup.normalized_number = ? OR" + " (lookup.len <= ? AND "
					+ " substr(?, ? - lookup.len + 1) = lookup.normalized_number))";
			selectionArgs = new String[] { lastNseNumber,  null,
					numberLength, convertedPhoneNumber, numberLength };
		}
		
		Cursor cursor = null;
		try {
			// An exception from the provider is handled the same way as a null cursor.
			cursor = context.getContentResolver().query(dataUri, phoneProjection,
					whereClauseStr, selectionArgs, null);
		}catch (Exception e) {
			cursor = null;
		}

		if (cursor == null) {
			Log.w("Contact", "queryContactInfoByNumber(" + number
						+ ") returned NULL cursor! contact uri used "
						+ dataUri);
			return contact;
		}
		// Any exception thrown while reading the rows is swallowed, so the contact may come back
		// only partly filled.
		try {
			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				byte[] photoBytes = null;
				synchronized (contact) {
					contact.sourceType = 1;
					contact.dataId =  (cursor.getLong(0));
					contact.label = (cursor.getString(2));
					contact.name = (cursor.getString(3));
					contact.personId = (cursor.getLong(4));
					contact.presenceIconResId = presenceToIconRes(cursor.getInt(5));
					contact.status = (cursor.getString(6));
					contact.extraData = (cursor.getString(7));
					contact.sendToVoicemail = cursor.getInt(8) == 1;
				}

				// Read outside the lock; it depends on the personId set just above.
				photoBytes = loadPhotoBytes(contact);

				synchronized (contact) {
					contact.photoBytes = (photoBytes);
				}
			} else {
				// When no data row matches, a PhoneLookup filter query can still supply a display
				// name.
				String[] projection = new String[] { ContactsContract.Data.DISPLAY_NAME };

				Uri phonesLookupUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number));
				Cursor phonesLookupCursor = context.getContentResolver()
						.query(phonesLookupUri, projection, null, null, null);
				if (phonesLookupCursor != null) {
					try {
						if (phonesLookupCursor.moveToFirst()) {
							synchronized (contact) {
								contact.name = (phonesLookupCursor.getString(0));
							}
						}
					} finally {
						phonesLookupCursor.close();
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contact;
	}

	/**
	 * Returns null when the contact is neither self nor linked to a person, or when it already has
	 * an avatar. Otherwise it reads the contact's photo stream into an array sized by available().
	 */
	byte[] loadPhotoBytes(Contact contact) {
		byte[] photoBytes = null;

		if ((!contact.self) && (contact.personId == 0L)) {
			return photoBytes;
		}

		if (contact.avatar != null) {
			return photoBytes;
		}

		Uri personUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contact.personId);
		InputStream avatarDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), personUri);

		if (avatarDataStream != null) {

			try {
				photoBytes = new byte[avatarDataStream.available()];
				avatarDataStream.read(photoBytes, 0, photoBytes.length);
			} catch (IOException e) {
			} finally {
				try {
					avatarDataStream.close();
				} catch (IOException e) {
				}
			}

		}

		return photoBytes;
	}

	/**
	 * A presence of 0 maps to no icon (0); any other value uses the platform's presence icon.
	 */
	private static int presenceToIconRes(int presence) {
		return presence != 0 ? ContactsContract.Presence
				.getPresenceIconResourceId(presence) : 0;
	}

	/**
	 * Matches data1 case-insensitively among email rows. Rows without a name are skipped, but
	 * their ids and flags stay on the contact until a later row overwrites them; the first row
	 * that has a name also loads the photo and ends the loop.
	 */
	final Contact queryContactByEmail(String email) {
		Contact contact = new Contact(email, (byte) 0);
		contact.sourceType = 2;
		Uri dataUri = emailUri;
		String[] projection = emailProjection;
		String selection = "UPPER(" + "data1" + ")=UPPER(?) AND "
				+ "mimetype" + "='" + "vnd.android.cursor.item/email_v2"
				+ "'";
		String[] selectionArgs = new String[] { email };
		Cursor cursor = SqliteWrapper.query(
				context, context.getContentResolver(), dataUri, projection,
				selection, selectionArgs, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					byte[] photoBytes = null;
					boolean found = false;

					contact.dataId = (cursor.getLong(0));
					contact.presenceIconResId = (presenceToIconRes(cursor
							.getInt(2)));
					contact.personId = (cursor.getLong(3));
					contact.sendToVoicemail = (cursor.getInt(5) == 1);

					synchronized (contact) {
						contact.presenceIconResId = (presenceToIconRes(cursor
								.getInt(2)));
						contact.personId = (cursor.getLong(3));
						String name = cursor.getString(1);
						if (TextUtils.isEmpty(name)) {
							name = cursor.getString(4);
						}
						if (!TextUtils.isEmpty(name)) {
							found = true;
							contact.name = (name);
						}
					}
					if (!found)
						continue;
					photoBytes = loadPhotoBytes(contact);
					synchronized (contact) {
						contact.photoBytes = (photoBytes);
					}
					break;
				}
			} finally {
				cursor.close();
			}
		}

		return contact;
	}

	/**
	 * Collects digits from the end of the number, at most five, in reverse order. "+1
	 * 650-555-1234" yields "43215", "12" yields "21", and with no digits at all the number itself
	 * becomes the key.
	 */
	static String keyForNumber(String number, CharBuffer buf) {
		String key = number;
		((Buffer) buf).clear();
		((Buffer) buf).mark();

		int len = number.length();
		int digits = 0;

		for (int i = len - 1; i >= 0; i--) {
			char c = number.charAt(i);
			if (Character.isDigit(c)) {
				buf.put(c);
				if (++digits != 5)
					continue;
				break;
			}
		}
		((Buffer) buf).flip();
		// After the flip, toString returns only the digits that were written.
		if (digits > 0) {
			key = buf.toString();
		}

		return key;
	}

	/**
	 * Returns the first matching entry in the bucket, or else adds a new stale contact to it.
	 * These key rules must stay the same as those in Contact.removeFromCache.
	 */
	private Contact getOrCreateContact(String number) {
		synchronized (this) {
			String key;
			Contact contact;
			int exactMatch;
			if ((!MessageUtils.isEmailAddress(number))
					&& (!MessageUtils3.isValidAddress(Conversation.normalizeNumber(number)))) {
				exactMatch = 0;
			} else {
				exactMatch = 1;
			}
			if (exactMatch != 0)
				key = number;
			else if (Conversation.isServiceAddress(number))
				key = number;
			else
				key = ContactCache.keyForNumber(number,
						ContactCache.sDigitBuffer);

			ArrayList<Contact> bucket = (ArrayList) buckets.get(key);
			if (bucket != null) {
				int i = bucket.size();
				for (int j = 0; j < i; j++) {
					contact = (Contact) bucket.get(j);
					if (exactMatch != 0) {
						if (number.equals(contact.number)) {
							return contact;
						}
					} else if (PhoneNumberUtils.compare(number,
							contact.number)) {
						return contact;
					}
				}
			} else {
				bucket = new ArrayList<Contact>();
				buckets.put(key, bucket);
			}

			contact = new Contact(number, (byte) 0);
			bucket.add(contact);

			return contact;
		}
	}

	/**
	 * Only sets the flag on every cached contact; each one reloads the next time getContact is
	 * called for it.
	 */
	final void markAllStale() {
		synchronized (this) {
			Iterator<ArrayList<Contact>> bucketIterator = buckets.values().iterator();
			while (true) {
				if (!bucketIterator.hasNext())
					return;
				Iterator<Contact> iterator = (bucketIterator.next())
						.iterator();
				while (iterator.hasNext()) {
					Contact contact = (Contact) iterator.next();
					synchronized (contact) {
						contact.stale = true;
					}
				}
			}
		}
	}
}
