/*
 * Handles a choice in ContactDetailActivity's dialog by deleting the shown contact from the system
 * address book, from its key ring rows and from the app's own records, then calling
 * cancelAddRoster with the contact id.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages7.R;

final class ContactDeleteDialogListener implements DialogInterface.OnClickListener {
    final ContactDetailActivity activity;

    ContactDeleteDialogListener(final ContactDetailActivity contactDetailActivity) {
        this.activity = contactDetailActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Adapter item ids are compared with string resource ids, so the dialog's list must use
        // each label's resource id as its item id. Any item other than the delete label does
        // nothing.
        final long itemId = ((AlertDialog) dialog).getListView().getItemIdAtPosition(which);
        if (itemId == R.string.menu_delete) {
            ContactHelper.deleteSystemContact(this.activity.context, this.activity.contactInfo.rawContactId);
            this.activity.context.getContentResolver().delete(KeychainContract.ContactKeyRing.buildContactKeyRingUri(),
                    "contact_id = ?",
                    new String[] { this.activity.contactInfo.contactId });
            ContactHelper.deleteRalvotoInfoByContactId(this.activity, this.activity.contactInfo.contactId);
            this.activity.cancelAddRoster(this.activity.contactInfo.contactId);
        }
    }

}
