/*
 * Handles a tap on ContactsActivity's main list, either opening the tapped contact's detail screen
 * or returning that contact to the caller as the activity result.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import org.ralvoto.messages.contact.MessageItem;

final class ContactsItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsActivity activity;

    ContactsItemClickListener(final ContactsActivity contactsActivity) {
        this.activity = contactsActivity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (view != this.activity.footerView) {
            // position indexes allContacts directly, and taps on footerView are ignored.
            final MessageItem item = this.activity.allContacts.get(position);
            // List type 110 outside add mode opens the detail screen, passing the item's fileName
            // as roomJid and filePath as pubsub_state. Any other case finishes with RESULT_OK.
            if ((this.activity.listType == 110) && !this.activity.showAdd) {
                final Intent intent = new Intent(this.activity, ContactDetailActivity.class);
                intent.putExtra("CONTACT_ID", item.contactId);
                intent.putExtra("roomJid", item.fileName);
                intent.putExtra("pubsub_state", item.filePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.activity.startActivity(intent);
            } else {
                final Intent intent = new Intent();
                intent.putExtra("contact_id", item.contactId);
                if (!TextUtils.isEmpty(item.contactId)) {
                    // The result URI is queryUri with the id appended, so id 42 gives queryUri/42.
                    // contactId must be numeric, and an empty id leaves the data unset.
                    intent.setData(ContentUris.withAppendedId(this.activity.queryUri, Long.parseLong(item.contactId)));
                }
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
            }
        }
    }
}
