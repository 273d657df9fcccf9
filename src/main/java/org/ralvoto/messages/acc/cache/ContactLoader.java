/*
 * Background thread that fills in one occupant's details from OccupantLoader for the cache's
 * account. When the result carries both a name and an icon, it registers the occupant in the cache
 * maps and copies the fields over. In every case it clears the id from the cache's loading set,
 * which lets obtainContact or loadContact start another loader for that id later.
 */
package org.ralvoto.messages.acc.cache;

import android.text.TextUtils;

import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.OccupantLoader;

final class ContactLoader extends Thread {
    private final RoomOccupant contact;
    final ContactsCache cache;

    public ContactLoader(final ContactsCache cache, final RoomOccupant contact) {
        super();
        this.cache = cache;
        this.contact = contact;
    }

    @Override
    public final void run() {
        RoomOccupant user = OccupantLoader.getOccupantByJid(cache.context, cache.account, contact.getOccupantId());
        // A null result, an empty name or an empty icon all count as failure. The contact is then
        // kept out of the maps, so a ContactWaiter polling containsId for it times out.
        if (user != null && !TextUtils.isEmpty(user.getOccupantName()) && !TextUtils.isEmpty(user.getIcon())) {
            synchronized (cache) {
                cache.contactsById.put(contact.getId(), contact);
                // The name key is the contact's status as it stands now, before the copy below
                // replaces it with the loaded status.
                cache.idsByName.put(contact.getStatus(), contact.getId());
            }
            // Flag 0 replaces the 1 that obtainContact or loadContact set when they started this
            // loader.
            contact.setFlag(0);
            contact.setOccupantName(user.getOccupantName());
            contact.setIcon(user.getIcon());
            contact.setStatus(user.getStatus());
            contact.setMood(user.getMood());
            contact.setCharacteristics(user.getCharacteristics());
            contact.setStatus(user.getStatus());
            contact.setAge(user.getAge());
            contact.setPriority(user.getPriority());

            synchronized (cache) {
                cache.loading.remove(contact.getId());
            }
        } else {
            // Flag 2 is left on a contact whose load failed; the contact stays out of the maps.
            contact.setFlag(2);
            synchronized (cache) {
                cache.loading.remove(contact.getId());
            }
        }
    }
}
