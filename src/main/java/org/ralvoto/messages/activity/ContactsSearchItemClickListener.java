/*
 * Handles a tap on ContactsActivity's search results. In list type 110 it opens the contact's
 * detail screen; otherwise it returns the contact id as the activity result.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ContactsSearchItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsActivity activity;

    ContactsSearchItemClickListener(final ContactsActivity contactsActivity) {
        this.activity = contactsActivity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Nothing happens while searchResults is empty; position indexes the results directly.
        if (this.activity.searchResults.size() > 0) {
            if (this.activity.listType == 110) {
                final String contactId = this.activity.searchResults.get(position).contactId;
                // Unlike the main list, only CONTACT_ID is passed, and the search background is
                // cancelled after the detail screen starts.
                final Intent intent = new Intent(this.activity, ContactDetailActivity.class);
                intent.putExtra("CONTACT_ID", contactId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);

                this.activity.cancelSearchBg();
            } else {
                final String contactId = this.activity.searchResults.get(position).contactId;
                // The result carries contact_id but, unlike the main list, no data URI.
                final Intent intent = new Intent();
                intent.putExtra("contact_id", contactId);
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
            }
        }
    }

}
