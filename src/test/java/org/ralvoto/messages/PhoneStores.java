package org.ralvoto.messages;

import android.content.pm.ProviderInfo;

import org.ralvoto.standin.PhoneContactsStore;
import org.ralvoto.standin.PhoneMessagesStore;
import org.robolectric.Robolectric;

/**
 * Registers the stand-ins for the phone's own stores (stubs/org/ralvoto/standin): the SMS/MMS
 * store under "sms", "mms" and "mms-sms", the contacts store under "com.android.contacts".
 * Called by the start and the tests before the app runs.
 */
public final class PhoneStores {

    private PhoneStores() {
    }

    public static void register() {
        ProviderInfo messages = new ProviderInfo();
        messages.authority = "sms;mms;mms-sms";
        Robolectric.buildContentProvider(PhoneMessagesStore.class).create(messages);
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = "com.android.contacts";
        Robolectric.buildContentProvider(PhoneContactsStore.class).create(contacts);
    }
}
