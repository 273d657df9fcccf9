/*
 * Keeps one instance per process that turns occupant names and row ids into RoomOccupant objects.
 * It reads and inserts rows through MessageStore and starts a ContactLoader for occupants whose
 * details are still empty. setRoom should supply the room id and account first, since new rows
 * take the room id and loaders query by account. Entries enter the maps only through
 * onContactLoaded or a successful loader; obtainContact and loadContact return objects without
 * caching them. The loading set stops a second loader from starting for an id that is already
 * listed.
 */
package org.ralvoto.messages.acc.cache;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Process-wide cache of room occupants, keyed by row id and by the name stored in the occupant's
 * status. The maps and the loading set are plain HashMaps and a HashSet; every read and write of
 * them, here and in the ContactLoader threads, holds the lock of this cache.
 */
public final class ContactsCache {
    /**
     * Created lazily by getInstance; clear empties the maps but keeps this instance.
     */
    private static ContactsCache instance;
    final Context context;
    final Map contactsById = new HashMap();
    final Map idsByName = new HashMap();
    final Set loading = new HashSet();
    private final MessageStore store;
    /**
     * Room id written into rows inserted by obtainContact.
     */
    private long roomId;
    /**
     * Account that ContactLoader threads pass to OccupantLoader.
     */
    String account;

    private static synchronized void ensureInstance(final Context context) {
        if (instance == null) {
            instance = new ContactsCache(context);
        }
    }

    /**
     * The first check skips locking once the instance exists, and ensureInstance repeats it under
     * the class lock so only one instance is created. The context from the first call is kept and
     * later ones are ignored.
     */
    public static ContactsCache getInstance(final Context context) {
        if (instance == null) {
            ensureInstance(context);
        }

        return instance;
    }

    /**
     * Loader threads already running are not stopped, and a successful one still adds its contact
     * to the maps after this.
     */
    public final synchronized void clear() {
        contactsById.clear();
        idsByName.clear();
        loading.clear();
    }

    /**
     * ContactLoader reads account when its thread runs, not when it is created, so a loader
     * started before a change can use the new account.
     */
    public final void setRoom(long roomId, String account) {
        this.roomId = roomId;
        this.account = account;
    }

    private ContactsCache(final Context context) {
        this.context = context;
        store = MessageStore.getInstance(this.context);
    }

    /**
     * Returns null both for an unknown name and for a name whose id no longer maps to a contact.
     */
    public final synchronized RoomOccupant findByName(String name) {
        RoomOccupant data = null;
        if (idsByName.containsKey(name)) data = (RoomOccupant) contactsById.get(idsByName.get(name));
        return data;
    }

    public final synchronized RoomOccupant findById(long id) {
        return (RoomOccupant) contactsById.get(id);
    }

    /**
     * Keyed by the occupant's status, which obtainContact fills with the occupant name for new
     * rows; an earlier name mapping to the same id is left in place.
     */
    public final synchronized void onContactLoaded(RoomOccupant contact) {
        contactsById.put(contact.getId(), contact);
        idsByName.put(contact.getStatus(), contact.getId());
    }

    public final synchronized boolean containsId(long id) {
        return contactsById.containsKey(id);
    }

    /**
     * Removes the name mapping and the contact under its id; other names still pointing to that id
     * then resolve to null in findByName.
     */
    public final synchronized void remove(String name) {
        Long id = (Long) idsByName.get(name);
        idsByName.remove(name);

        if (id != null) {
            contactsById.remove(id);
        }
    }

    /**
     * Returns the stored occupant for this name, or inserts a new row for the current room, or
     * returns null when no valid id can be obtained. The result gets a sort section from the
     * occupant id. When its name is empty it also gets flag 1 and a background loader. It is not
     * put in the maps here.
     */
    public final synchronized RoomOccupant obtainContact(String occupantName, String occupantId) {
        RoomOccupant rosterData = store.getOccupantByOccupantId(occupantName);
        if (rosterData == null) {
            rosterData = new RoomOccupant();
            rosterData.setRoomId(roomId);
            rosterData.setOccupantId(occupantId);
            rosterData.setStatus(occupantName);

            // The new row stores the name in the occupant32 column, matching the status set on the
            // object above.
            ContentValues values = new ContentValues();
            values.put("room_id", roomId);
            values.put("occupant_id", occupantId);
            values.put("occupant32", occupantName);

            Uri uri = store.insertOccupant(values);
            long id = -1;
            if (uri != null) {
                try {
                    // The id is the numeric last path segment of the returned URI; for example, a
                    // URI ending in /42 gives 42. A null URI or a non-numeric segment leaves -1.
                    id = Long.valueOf(uri.getLastPathSegment());
                } catch (Exception e) {
                }
            }

            rosterData.setId(id);
        }

        // -1 means no usable id was obtained, and a stored row with id -1 is rejected the same
        // way.
        if (rosterData.getId() == -1) {
            rosterData = null;
        } else {
            rosterData.setSortName(formatSection(XmppUtils.getRoomCodeParts(occupantId)));

            // Only the name is checked here, while loadContact also requires an icon.
            if (TextUtils.isEmpty(rosterData.getOccupantName())) {
                rosterData.setFlag(1);
                if (!loading.contains(rosterData.getId())) {
                    loading.add(rosterData.getId());
                    // The loader starts while this method holds the cache lock, so its
                    // synchronized blocks wait until this call returns.
                    new ContactLoader(this, rosterData).start();
                }
            } else {
                // A name already present means a listed load is no longer needed, so the id leaves
                // the loading set; a loader already running for it still finishes.
                rosterData.setFlag(0);
                if (loading.contains(rosterData.getId())) {
                    loading.remove(rosterData.getId());
                }
            }
        }

        return rosterData;
    }

    /**
     * Reads one occupant by row id and returns null when the store has none. Otherwise it treats
     * the occupant like obtainContact does, except that a missing icon also starts a loader.
     */
    public final synchronized RoomOccupant loadContact(final long rosterId) {
        RoomOccupant rosterData = store.getOccupantById(rosterId);
        if (rosterData == null) {
            return null;
        } else {
            rosterData.setSortName(formatSection(XmppUtils.getRoomCodeParts(rosterData.getOccupantId())));

            // Either empty field starts a load, but the loader itself succeeds only when it gets
            // both.
            if (TextUtils.isEmpty(rosterData.getOccupantName()) || TextUtils.isEmpty(rosterData.getIcon())) {
                rosterData.setFlag(1);
                if (!loading.contains(rosterData.getId())) {
                    loading.add(rosterData.getId());
                    new ContactLoader(this, rosterData).start();
                }
            } else {
                rosterData.setFlag(0);
                if (loading.contains(rosterData.getId())) {
                    loading.remove(rosterData.getId());
                }
            }
        }

        return rosterData;
    }

    /**
     * Builds a section label from a letter in codeParts[0] and a count in codeParts[1]. Count 0
     * gives the letter alone; 1 to 4999, and any negative count, give the letter plus '+'. 5000 or
     * more gives the next letter plus '-', except Z, which gives 'Z+'. For example, b/0 gives B,
     * b/120 gives B+, b/7000 gives C- and z/7000 gives Z+. A non-integer count throws
     * NumberFormatException.
     */
    private static String formatSection(String[] codeParts) {
        int total = Integer.valueOf(codeParts[1]);
        String text = codeParts[0].toUpperCase(Locale.US);

        if (total != 0) {
            if (total < 5000) {
                text = text + "+";
            } else {
                if (text.equals("Z")) {
                    text = "Z+";
                } else {
                    // Only the first character is advanced, so a longer code such as ab with 7000
                    // gives B-.
                    char c = (char) (text.charAt(0) + 1);
                    text = c + "-";
                }
            }
        }

        return text;
    }
}
