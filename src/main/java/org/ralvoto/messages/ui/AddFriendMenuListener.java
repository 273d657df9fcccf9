package org.ralvoto.messages.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ContactList;

/**
 * Menu of a message from an address that is no contact yet: its first entry adds the address
 * to the contacts; the contact is reloaded on return.
 */
final class AddFriendMenuListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    AddFriendMenuListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            return;
        }
        ContactList recipients = this.activity.getRecipients();
        if (recipients == null || recipients.size() == 0) {
            return;
        }
        String address = ((Contact) recipients.get(0)).getNumber();
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (MessageUtils.isEmailAddress(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
        }
        this.activity.addContactIntent = intent;
        this.activity.startActivityForResult(intent, ComposeMessageActivity.REQUEST_CODE_ADD_CONTACT);
    }
}
