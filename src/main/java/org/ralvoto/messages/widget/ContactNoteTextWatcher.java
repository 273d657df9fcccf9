/*
 * Tracks edits to the owner's fourth edit field, after calling setupClearButton on it. For view
 * type 2, the text becomes the entry's summary. When the message id is positive, the text is also
 * stored under key 9 in ContactDetailActivity's update map for that id, and the map is created on
 * the first edit. Every other view type stores the text as the entry's sender instead.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.activity.ContactDetailActivity;

final class ContactNoteTextWatcher implements TextWatcher {

	final FmContactDetailItemView owner;

	ContactNoteTextWatcher(FmContactDetailItemView itemView) {
		owner = itemView;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.setupClearButton(owner.editText4, true);
		switch (owner.viewType) {
			case 2:
				// update contact entity
				owner.contactEntry.setSummary(s.toString());

				// A null or non-positive id skips the update map, so only the in-memory entry
				// changes.
				if (null != owner.contactEntry.getMessageId()
						&& 0 < owner.contactEntry.getMessageId()) {
					SparseArray<Object> updateMap = ((ContactDetailActivity) owner.context)
							.getUpdateContactMap().get(owner.contactEntry.getMessageId());
					if (null == updateMap) {
						updateMap = new SparseArray<Object>();
						updateMap.put(
								9,
								s.toString());
						((ContactDetailActivity) owner.context)
								.getUpdateContactMap().put(
										owner.contactEntry.getMessageId(), updateMap);
					} else {
						updateMap.put(
								9,
								s.toString());
					}
				}
				break;
			default:
				// update contact entity
				owner.contactEntry.setSender(s.toString());
				break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
	}

}
