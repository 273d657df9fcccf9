/*
 * Copies each change of the owner's second edit field into the contact entry as its file name,
 * after calling setupClearButton on that field. For view types 2 and 4, when the entry has a
 * positive message id, the new text is also stored under key 4 in ContactDetailActivity's
 * per-message update map. The inner map is created on the first edit, and the owner's context must
 * be that activity or the cast fails. Other view types only update the entry.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.activity.ContactDetailActivity;

final class ContactFieldTextWatcher implements TextWatcher {

	final FmContactDetailItemView owner;

	ContactFieldTextWatcher(FmContactDetailItemView itemView) {
		owner = itemView;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.setupClearButton(owner.editText2, true);
		switch (owner.viewType) {
			case 2:
				// update contact entity
				owner.contactEntry.setFileName(s.toString());

				// put the changed value into update contact map in contact
				// detail activity
				// with key "4"
				if (null != owner.contactEntry.getMessageId()
						&& 0 < owner.contactEntry.getMessageId()) {
					// Edits are keyed by message id. Typing into the entry with id 12 stores the
					// latest text at key 4 of the map for 12, so each later keystroke overwrites
					// the earlier value.
					SparseArray<Object> updateMap = ((ContactDetailActivity) owner.context)
							.getUpdateContactMap().get(owner.contactEntry.getMessageId());
					if (null == updateMap) {
						updateMap = new SparseArray<Object>();
						updateMap.put(4, s.toString());
						((ContactDetailActivity) owner.context).getUpdateContactMap()
								.put(owner.contactEntry.getMessageId(), updateMap);
					} else {
						updateMap.put(4, s.toString());
					}
				}
				break;
			case 4:
				// update contact entity
				owner.contactEntry.setFileName(s.toString());

				// put the changed value into update contact map in contact
				// detail activity
				// with key "4"
				if (null != owner.contactEntry.getMessageId()
						&& 0 < owner.contactEntry.getMessageId()) {
					SparseArray<Object> updateMap = ((ContactDetailActivity) owner.context)
							.getUpdateContactMap().get(owner.contactEntry.getMessageId());
					if (null == updateMap) {
						updateMap = new SparseArray<Object>();
						updateMap.put(4, s.toString());
						((ContactDetailActivity) owner.context).getUpdateContactMap()
								.put(owner.contactEntry.getMessageId(), updateMap);
					} else {
						updateMap.put(4, s.toString());
					}
				}
				break;
			default:
				// update contact entity
				owner.contactEntry.setFileName(s.toString());
				break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void afterTextChanged(Editable s) {

	}

}
