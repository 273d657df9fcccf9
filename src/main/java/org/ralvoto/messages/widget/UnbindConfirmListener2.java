/*
 * Confirm action of the unbind dialog: it deletes the contact key ring for the item's startTime,
 * removes the detail view from its parent, which must be a LinearLayout, and then reports the item
 * through the view's callback.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.widget.LinearLayout;

import org.ralvoto.messages.util.ContactHelper;

final class UnbindConfirmListener2 implements View.OnClickListener {
	final UnbindKeyClickListener parent;

	UnbindConfirmListener2(UnbindKeyClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(View view) {
		ContactHelper.deleteContactKeyRing(this.parent.view.context, this.parent.item.startTime);
		((LinearLayout) this.parent.view.getParent()).removeView(this.parent.view);
		this.parent.view.mCallBack.onCallBack(this.parent.item);
	}
}
