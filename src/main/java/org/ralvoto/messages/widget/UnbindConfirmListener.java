/*
 * Carries out a confirmed unbind. It calls ContactHelper.deleteContactKeyRing with the contact's
 * startTime, removes the owner view from its parent, drops the contact from the owner's
 * keyData.others list and then reports the contact through mCallBack.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.widget.LinearLayout;

import org.ralvoto.messages.util.ContactHelper;

final class UnbindConfirmListener implements View.OnClickListener {

	final UnbindClickListener listener;
	
	UnbindConfirmListener(UnbindClickListener listener) {
		this.listener = listener;
	}
	
	public void onClick(View v) {
		
		//change the database entry
		ContactHelper.deleteContactKeyRing(this.listener.owner.context, listener.contact.startTime);

		// remove the view
		((LinearLayout) this.listener.owner.getParent()).removeView(this.listener.owner);

		// remove the entry from arrayList
		this.listener.owner.keyData.others.remove(this.listener.contact);
		
		// The owner's parent must be a LinearLayout and mCallBack must be set, or this click
		// throws.
		this.listener.owner.mCallBack.onCallBack(this.listener.contact);
	}

}
