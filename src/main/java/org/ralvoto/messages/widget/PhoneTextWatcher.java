/*
 * Keeps the contact of a ContactDetailItemView in step with its second edit field. Every text
 * change refreshes that field's clear button and stores the text with setFileName, whatever the
 * view type. View types 2 and 4 also queue the text under key 4 in the hosting MePageActivity's
 * update map, which holds one SparseArray of field keys per message id. The context is cast to
 * MePageActivity without a check.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.activity.MePageActivity;

final class PhoneTextWatcher implements TextWatcher {
  
  final ContactDetailItemView detailView;

  PhoneTextWatcher(ContactDetailItemView detailView) {
    this.detailView = detailView;
  }

  @Override public final void onTextChanged(final CharSequence s,
                                            final int start,
                                            final int before,
                                            final int count) {
    ContactDetailItemView.showClearButton(detailView, detailView.secondEdit);
    switch (detailView.viewType) {
      case 2:
      case 4:
        detailView.contact.setFileName(s.toString());
        // Recorded only for a positive row id.
        if (detailView.contact.getMessageId() != null
            && detailView.contact.getMessageId() > 0) {
          // A row's first edit creates its SparseArray with room for 10 keys and registers it;
          // later edits overwrite key 4, keeping only the newest text.
          SparseArray<String> updateFields = (SparseArray<String>) ((MePageActivity)detailView.context)
              .getUpdateContactMap().get(detailView.contact.getMessageId());
          if (updateFields == null) {
            updateFields = new SparseArray<String>(10);
            updateFields.put(4, s.toString());
            ((MePageActivity)detailView.context).getUpdateContactMap()
            .put(detailView.contact.getMessageId(), updateFields);
          } else {
            updateFields.put(4, s.toString());
          }
        }
        break;
      default:
        detailView.contact.setFileName(s.toString());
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
