/*
 * Copies each change in a ContactDetailItemView's first edit field into its contact and, for rows
 * with a positive id, into the hosting MePageActivity's update map keyed by message id. The detail
 * view's context must be a MePageActivity, because it is cast without a check. Unlike the address
 * and note watchers, which queue only type 2, and the phone watcher, which queues types 2 and 4,
 * every view type here queues its change: type 2 under key 7 and all others under key 1.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.activity.MePageActivity;

final class NameTextWatcher implements TextWatcher {
  
  final ContactDetailItemView detailView;

  NameTextWatcher(ContactDetailItemView detailView) {
    this.detailView = detailView;
  }

  @Override public final void onTextChanged(final CharSequence s,
                                            final int start,
                                            final int before,
                                            final int count) {
    ContactDetailItemView.showClearButton(detailView, detailView.firstEdit);
    // Type 2 (address) edits the city under field key 7; every other type edits the value under key 1.
    switch (detailView.viewType) {
      case 2: 
        detailView.contact.setContentType(s.toString());
        // Changes are recorded only for a saved row (positive id).
        if (detailView.contact.getMessageId() != null
            && detailView.contact.getMessageId() > 0) {
          // Each saved row has one SparseArray mapping field key to text. The first edit creates
          // it with room for 10 keys and registers it; later edits overwrite the same key, so only
          // the newest text per field is kept.
          SparseArray<String> updateFields = (SparseArray<String>) ((MePageActivity)detailView.context)
              .getUpdateContactMap().get(detailView.contact.getMessageId());
          if (updateFields == null) {
            updateFields = new SparseArray<String>(10);
            updateFields.put(7, s.toString());
            ((MePageActivity)detailView.context).getUpdateContactMap()
                .put(detailView.contact.getMessageId(), updateFields);
          } else {
            updateFields.put(7, s.toString());
          }
        }
        break;
      default:
        detailView.contact.setSender(s.toString());
        // Same pending-update logic as type 2, but under key 1. No break is needed, since this is
        // the last case.
        if (detailView.contact.getMessageId() != null
            && detailView.contact.getMessageId() > 0) {
          SparseArray<String> updateFields = (SparseArray<String>) ((MePageActivity)detailView.context)
              .getUpdateContactMap().get(detailView.contact.getMessageId());
          if (updateFields == null) {
            updateFields = new SparseArray<String>(10);
            updateFields.put(1, s.toString());
            ((MePageActivity)detailView.context).getUpdateContactMap()
                .put(detailView.contact.getMessageId(), updateFields);
          } else {
            updateFields.put(1, s.toString());
          }
        }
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
