/*
 * Broadcast receiver that runs the item view's delete-detail action only while the view is in edit
 * mode with its delete button shown; otherwise the broadcast is ignored.
 */
package org.ralvoto.messages.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DelDetailReceiver extends BroadcastReceiver {
	final ContactDetailItemView itemView;
	
	DelDetailReceiver(ContactDetailItemView view) {
		itemView = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {       
        if(this.itemView.editMode && this.itemView.deleteButtonShown) {
        	this.itemView.hitDelDetailBtn();
        }
	}
}
