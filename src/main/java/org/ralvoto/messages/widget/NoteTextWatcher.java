/*
 * Syncs a ContactDetailItemView's fourth edit field into its contact on every text change, after
 * refreshing that field's clear button. For view type 2 the text becomes the contact's summary.
 * When the contact also has a positive message id, the text is queued under key 9 in the hosting
 * MePageActivity's update map. Other types only set the sender and queue nothing.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.activity.MePageActivity;

final class NoteTextWatcher implements TextWatcher {
  
  final ContactDetailItemView detailView;

  NoteTextWatcher(ContactDetailItemView detailView) {
    this.detailView = detailView;
  }

  @Override public final void onTextChanged(final CharSequence s,
                                            final int start,
                                            final int before,
                                            final int count) {
    ContactDetailItemView.showClearButton(detailView, detailView.fourthEdit);
    switch (detailView.viewType) {
      case 2: 
        detailView.contact.setSummary(s.toString());
        // Recorded only for a positive row id.
        if (detailView.contact.getMessageId() != null
            && detailView.contact.getMessageId() > 0) {
          // The activity keeps one SparseArray per id. The first edit creates it with room for 10
          // entries and registers it; later edits overwrite key 9 in place.
          SparseArray<String> updateFields = (SparseArray<String>) ((MePageActivity)detailView.context)
              .getUpdateContactMap().get(detailView.contact.getMessageId());
          if (updateFields == null) {
            updateFields = new SparseArray<String>(10);
            updateFields.put(9, s.toString());
            ((MePageActivity)detailView.context).getUpdateContactMap()
            .put(detailView.contact.getMessageId(), updateFields);
          } else {
            updateFields.put(9, s.toString());
          }
        }
        break;
      default:
        detailView.contact.setSender(s.toString());
        break;
    }
  }

  @Override public final void beforeTextChanged(final CharSequence s,
                                                final int start,
                                                final int count,
                                                final int after) {
  }
  
  @Override public final void afterTextChanged(final Editable s) {
  }
}
