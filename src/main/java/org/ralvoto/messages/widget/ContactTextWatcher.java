/*
 * Keeps a contact detail row's data in step with its text as the user types. Each change shows the
 * clear button for the row's edit field and writes the text into contactEntry, as content type or
 * as sender. For an entry with a positive message id, the text is also recorded in the
 * ContactDetailActivity's update map, which holds one SparseArray of field key to text per message
 * id. The view's context must be that activity, since it is cast to it.
 */
package org.ralvoto.messages.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;

import org.ralvoto.messages.activity.ContactDetailActivity;

final class ContactTextWatcher implements TextWatcher {
	final FmContactDetailItemView view;

	ContactTextWatcher(FmContactDetailItemView view) {
		this.view = view;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		FmContactDetailItemView.showClearButton(this.view, this.view.editText1);
	// the changed text is stored under key 7 for view type 2 and under key 1 otherwise
	switch (this.view.viewType) {
		case 2:
			this.view.contactEntry.setContentType(charsequence.toString());
			// A null or non-positive message id updates only contactEntry, and nothing goes into
			// the update map.
			if (this.view.contactEntry.getMessageId() != null
				&& this.view.contactEntry.getMessageId() > 0L) {
				SparseArray localObject = (SparseArray) ((ContactDetailActivity) this.view.context)
					.getUpdateContactMap().get(this.view.contactEntry.getMessageId());
				// The first edit for a message id creates its array and puts it in the map. Later
				// edits reuse the stored array, so one array can hold both keys.
				if (localObject == null) {
					localObject = new SparseArray<String>(10);
					((SparseArray) localObject).put(7, charsequence.toString());
					((ContactDetailActivity) this.view.context).getUpdateContactMap()
					.put(this.view.contactEntry.getMessageId(), localObject);
				} else {
					((SparseArray) localObject).put(7, charsequence.toString());
				}
			}
			break;
		default:
			this.view.contactEntry.setSender(charsequence.toString());
			if (this.view.contactEntry.getMessageId() != null
				&& this.view.contactEntry.getMessageId() > 0L) {
				SparseArray localObject = (SparseArray) ((ContactDetailActivity) this.view.context)
					.getUpdateContactMap().get(this.view.contactEntry.getMessageId());
				if (localObject == null) {
					localObject = new SparseArray<String>(10);
					((SparseArray) localObject).put(1, charsequence.toString());
					((ContactDetailActivity) this.view.context).getUpdateContactMap()
						.put(this.view.contactEntry.getMessageId(), localObject);
				} else {
				((SparseArray) localObject).put(1, charsequence.toString());
				}
			}
		}
	}
}
