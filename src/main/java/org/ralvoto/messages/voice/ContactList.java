/*
 * Builds lists of Contact objects from strings, iterables or stored thread addresses, and turns
 * them back into display text or address arrays. Each parser skips null or empty entries and looks
 * the rest up with Contact.getContact. fromThreads also marks contacts and records thread ids on
 * them. getAddresses feeds both toSemicolonString and getAddressArray, dropping empty numbers and
 * duplicates. Equality ignores order, and only the size is hashed.
 */
package org.ralvoto.messages.voice;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.MessageUtils3;

/**
 * 该类继承自ArrayList
 * 其核心操作函数有两类：
 * 1.解析类函数
 * 2.获取联系人的电话号码
 */

public final class ContactList extends ArrayList {

    //4种解析函数，把输入转成ContactList.
    public static ContactList fromIterable(Iterable iterable) {
        // Each element is cast to String, so a non-String entry throws ClassCastException; null
        // and empty strings are skipped and the rest are looked up with the false flag.
        ContactList contactList = new ContactList();
        String s;
        for (Iterator iterator = iterable.iterator(); iterator.hasNext();) {
            s = (String) iterator.next();
            if (!TextUtils.isEmpty(s))
                contactList.add(Contact.getContact(s, false));
        }
        return contactList;
    }

    public static ContactList parse(String s, boolean flag) {
        ContactList contactList = new ContactList();
        // Empty segments are dropped, so "a;;b" and "a;b;" both yield two contacts.
        String as[] = s.split(";");
        for (int i = 0; i < as.length; i++)
            if (!TextUtils.isEmpty(as[i])) {
                Contact contact = Contact.getContact(as[i], false);
                // With the flag set, the raw segment replaces whatever number the looked-up
                // contact carries.
                if (flag)
                    contact.setNumber(as[i]);
                contactList.add(contact);
            }

        return contactList;
    }
    
    public static ContactList parseSingle(String s) {
    	ContactList contactList = new ContactList();
    	if (s!=null && s.length()>0) {
    		// Unlike the other parsers, the whole string becomes one contact and is looked up with
    		// the flag set to true; null or empty input gives an empty list.
    		Contact contact = Contact.getContact(s, true);
    		contactList.add(contact);
    	}
    	return contactList;
    }

    public static ContactList fromThreads(String s, boolean flag) {
        ContactList contactlist = new ContactList();
        List threadAddresses = ThreadAddressStore.getThreadAddresses(s);
        for (Iterator iterator = threadAddresses.iterator(); iterator.hasNext();) {
            ThreadAddress threadAddress = (ThreadAddress) iterator.next();
            // Null entries and entries with empty addresses are skipped.
            if (threadAddress != null && !TextUtils.isEmpty(threadAddress.address)) {
                String s1 = threadAddress.address;
                // Addresses ending in "#ralvoto.otr" are normalized and the contact is marked; the
                // thread id is stored through setTimestamp.
                boolean flag2 = s1.endsWith("#ralvoto.otr");
                if (flag2)
                    s1 = Conversation.normalizeOtrAddress(s1);
                Contact contact = Contact.getContact(s1, flag);
                contact.setMarked(flag2);
                contact.setTimestamp(threadAddress.threadId);
                contactlist.add(contact);
            }
        }

        return contactlist;
    }

    public final String toDisplayString(Context context, String s) {
        // Sender names are localized on this list before any display name is read.
        MessageUtils2.localizeSenderNames(context, this);
        String as[] = new String[size()];
        int i = 0;
        Contact contact;
        for (Iterator iterator = iterator(); iterator.hasNext(); i++) {
            contact = (Contact) iterator.next();
            as[i] = contact.getDisplayName();
        }

        // Names are joined in list order with the given separator; an empty list yields an empty
        // string.
        return as.length > 0 ? TextUtils.join(s, as) : "";
    }

    public final String toSemicolonString() {
        return TextUtils.join(";", getAddresses(false));
    }
    
    /**
     * Returns true as soon as any contact reports an email address, and false for an empty list.
     */
    public final boolean hasFlagged() {
    	boolean flag = false;
    	Contact contact;
    	for (Iterator iterator = iterator(); iterator.hasNext();) {
            contact = (Contact) iterator.next();
            if (contact.isEmailAddress()) {
            	flag = true;
            	break;
            }
        }
    	return flag;
    }

    /**
     * Same as getAddresses(false): raw numbers with duplicates removed, not normalized.
     */
    public final String[] getAddressArray() {
        return getAddresses(false);
    }

    public final String[] getAddresses(boolean flag) {
        ArrayList arraylist;
        String s;
        arraylist = new ArrayList();
        for (Iterator iterator = iterator(); iterator.hasNext();) {
	        Contact contact;
	        contact = (Contact) iterator.next();
	        s = contact.getNumber();
	        // Normalization comes before the duplicate check, so duplicates are judged on the
	        // normalized form.
	        if (flag)
	            s = MessageUtils3.normalizeNumber(s);
	        // Order of first occurrence is kept; contains is a linear scan, so the cost grows with
	        // the square of the list size.
	        if (!TextUtils.isEmpty(s) && !arraylist.contains(s))
	            arraylist.add(s);
        }
        return (String[]) arraylist.toArray(new String[arraylist.size()]);
    }

    public final boolean equals(Object obj) {
        try {
        	// A non-ContactList argument fails the cast and yields false.
        	ContactList contactList2 = (ContactList) obj;
        	// Lists of different sizes are unequal; otherwise every element here must be contained
        	// in the other list, in any order.
        	if (size() == contactList2.size()) {
        		Contact contact;
        		for (Iterator iterator = iterator(); iterator.hasNext();) {
        			contact = (Contact) iterator.next();
        			if (!contactList2.contains(contact)) {
        				return false;
        			}
        		}
        		return true;
        	}
        } catch (ClassCastException _ex) {
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // equals only requires the same size and containment, so only the size is hashed.
        return size();
    }

    public ContactList() {
    }
}
