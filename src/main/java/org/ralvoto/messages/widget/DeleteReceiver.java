/*
 * On any received broadcast, deletes the item through hitDelDetailBtn, but only while the view is
 * in edit mode with its delete button shown.
 */
package org.ralvoto.messages.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeleteReceiver extends BroadcastReceiver {
	final MyKeyDetailItemView view;

	DeleteReceiver(MyKeyDetailItemView itemView) {
		super();
		this.view = itemView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(this.view.editMode && this.view.deleteButtonShown) {
			this.view.hitDelDetailBtn();
		}
	}
}
