package org.ralvoto.messages.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*******************************************************************************
 * This broadcast receiver is used to receive delete event in edit mode
 * 
 ******************************************************************************/
final class ContactDeleteReceiver extends BroadcastReceiver {

	final FmContactDetailItemView owner;

	/**
	 * Constructor with single parameter
	 * 
	 * @param itemView
	 *            FmContactDetailItemView entity
	 */
	ContactDeleteReceiver(FmContactDetailItemView itemView) {
		owner = itemView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Acts only while the item is editable and its delete button is shown; otherwise the
		// broadcast is ignored.
		if (owner.editable && owner.delShown) {
			owner.hitDelDetailBtn();
		}
	}

}
