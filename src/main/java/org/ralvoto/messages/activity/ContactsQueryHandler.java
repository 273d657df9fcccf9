/*
 * Receives ContactsActivity's asynchronous contact queries, turns each result cursor into the
 * activity's allContacts list and shows it. The query token decides the follow-up: 11001 and 11003
 * only show the list, while 11002 shows it and then, if it has entries, starts query 11003 with
 * the same column choice as ContactsHandler. A null or empty cursor empties the list and hides the
 * section list view. The activity is held weakly, and nothing is done once it is gone.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.util.MessageUtils;

import java.util.ArrayList;

final class ContactsQueryHandler extends org.ralvoto.messages.util.WeakQueryHandler {
    public ContactsQueryHandler(final ContentResolver cr) {
        super(cr);
    }

    @Override
    protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        final ContactsActivity activity = (ContactsActivity) this.getReference();
        if (activity != null) {

            if (cursor != null && cursor.getCount() > 0) {
                // A non-empty result replaces the list with a new one rather than adding to the
                // old one.
                activity.allContacts = new ArrayList<MessageItem>();
                final Bundle extras = cursor.getExtras();
                if (extras.containsKey("address_book_index_titles")) {
                    final String[] sections = extras.getStringArray("address_book_index_titles");
                    final int[] counts = extras.getIntArray("address_book_index_counts");
                }

                // Each token branch still checks the size of the converted list and shows
                // searchNoneText when it is empty.
                activity.allContacts.addAll(activity.getContactsList(cursor));

                activity.sectionListView.setVisibility(View.VISIBLE);

                switch (token) {
                case 11001:
                    if (activity.allContacts.size() > 0) {
                        activity.setContactsAdapter(activity.allContacts);
                    } else {
                        activity.searchNoneText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 11002:
                    if (activity.allContacts.size() > 0) {
                        activity.setContactsAdapter(activity.allContacts);
                    } else {
                        activity.searchNoneText.setVisibility(View.VISIBLE);
                    }

                    if (activity.allContacts.size() > 0) {
                        // Below API 18 the plain column set is used; from 18 on, the set with
                        // labels.
                        if (Build.VERSION.SDK_INT < 18) {
                            activity.queryHandler.startQuery(11003, null, activity.queryUri,
                                    MessageUtils.contactColumns, null, null, android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
                        } else {
                            activity.queryHandler
                                    .startQuery(11003, null, activity.queryUri,
                                            MessageUtils.contactColumnsWithLabel, null, null,
                                            android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
                        }
                    }
                    break;
                case 11003:
                    if (activity.allContacts.size() > 0) {
                        activity.setContactsAdapter(activity.allContacts);
                    } else {
                        activity.searchNoneText.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            } else {
                // An empty result keeps the existing list object where there is one and only
                // clears it. searchNoneText is not shown on this path.
                if (activity.allContacts == null) {
                    activity.allContacts = new ArrayList<MessageItem>();
                } else {
                    activity.allContacts.clear();
                }
                activity.sectionListView.setVisibility(View.GONE);
            }

            // The cursor is closed once its rows are turned into MessageItem entries in
            // allContacts, so the adapter works from the list, not the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
