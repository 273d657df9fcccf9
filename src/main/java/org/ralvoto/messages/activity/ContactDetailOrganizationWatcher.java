/*
 * Mirrors the organization field into ContactDetailActivity's contact info and view. Once the
 * activity is no longer initializing, it also records the change for a later save. The change goes
 * either into a SparseArray keyed by the organization data row's id or into one new organization
 * data row.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.contact.MessageRecord;

final class ContactDetailOrganizationWatcher implements TextWatcher {
    final ContactDetailActivity activity;

    ContactDetailOrganizationWatcher(final ContactDetailActivity contactDetailActivity) {
        this.activity = contactDetailActivity;
    }

    @Override
    public final void afterTextChanged(final Editable org) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence org, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence org, final int start, final int count, final int after) {
        this.activity.contactInfo.organization = org.toString();
        this.activity.organizationView.setText(org.toString());

        // A new MessageRecord is built on every call, but it is added only when no organization
        // row id exists.
        final MessageRecord newData = new MessageRecord();
        if (!this.activity.initializing) {
            SparseArray<String> record = (SparseArray<String>) ((ContactDetailActivity) this.activity.context)
                    .getUpdateContactMap().get(this.activity.contactInfo.getContactKey());
            // When no record exists for this contact key, a fresh one holds the text under key 1
            // and "2" under key 2.
            if (record == null) {
                record = new SparseArray<String>(10);
                record.put(2, "2");
                record.put(1, org.toString());
                // An update is keyed by the id of the company's data row, when it has one.
                if ((this.activity.contactInfo.organizationId != null) && (this.activity.contactInfo.organizationId.length() > 0)) {
                    // organizationId must be a decimal number here, or Long.parseLong throws
                    // NumberFormatException.
                    this.activity.contactUpdates.put(Long.parseLong(this.activity.contactInfo.organizationId), record);
                } else {
                    // With no company row yet, one new row carries the organization mime type,
                    // the text in sender and "2" in address; it replaces the row of the last keystroke.
                    this.activity.newDataRows.clear();
                    newData.setMimeType("vnd.android.cursor.item/organization");
                    newData.setSender(org.toString());
                    newData.setAddress("2");
                    this.activity.newDataRows.add(newData);
                }
            } else {

                // An existing record is updated in place, so the map that holds it sees the new
                // text.
                record.put(2, "2");
                record.put(1, org.toString());

            }
        } else {
            // While initializing, only the contact info and view change, and nothing is queued for
            // saving.
            this.activity.contactInfo.organization = org.toString();
        }

    }
}
