/*
 * Switches ContactsActivity between its search view and its sectioned contact list as the search
 * text changes, running a new search for each non-empty text.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ContactsSearchWatcher implements TextWatcher {

    final ContactsActivity activity;

    ContactsSearchWatcher(final ContactsActivity contactsActivity) {
        this.activity = contactsActivity;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence searchString, final int start, final int before, final int count) {
        // Emptied text clears the results, hides the clear button and result list, and brings back
        // the section list. The search background is shown only while searchShowing is set, and it
        // is made clickable through the activity.
        if (searchString.length() == 0) {

            ContactsActivity.clearSearchResults(this.activity);
            this.activity.searchClearButton.setVisibility(View.GONE);
            this.activity.searchListView.setVisibility(View.GONE);
            if (this.activity.searchShowing) {
                this.activity.searchBgView.setVisibility(View.VISIBLE);
            }

            this.activity.searchBgView.setOnClickListener(this.activity);

            this.activity.sectionListView.setVisibility(View.VISIBLE);

        } else {
            if (searchString != null && !searchString.equals("")) {
                // Non-empty text shows the result list, hides the section list and background, and
                // reruns setSearchAdapter with the whole current text on every keystroke.
                this.activity.searchClearButton.setVisibility(View.VISIBLE);
                this.activity.searchListView.setVisibility(View.VISIBLE);
                this.activity.setSearchAdapter(searchString.toString());
                this.activity.sectionListView.setVisibility(View.GONE);
                this.activity.searchBgView.setVisibility(View.GONE);

            } else {
                ContactsActivity.clearSearchResults(this.activity);
                this.activity.searchClearButton.setVisibility(View.GONE);
                this.activity.showSearchBg();
            }
        }
    }
}
