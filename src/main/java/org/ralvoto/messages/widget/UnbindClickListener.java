/*
 * On click, builds a confirmation dialog with the alert title and the unbind message. The positive
 * button carries the cancel label and has no listener. The negative button carries the OK label
 * and runs UnbindConfirmListener, which does the unbinding.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import cn.belrotor.ioslikeui.IPhoneDialog;

import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages7.R;

final class UnbindClickListener implements View.OnClickListener {

	final MyKeyDetailItemView owner;
	final SpanInfo contact;

	UnbindClickListener(MyKeyDetailItemView view, SpanInfo span) {
		owner = view;
		contact = span;
	}

	public void onClick(View v) {
		// show a confirmation dialog for unbinding
		IPhoneDialog.BuilderEx iPhoneBuilder = new IPhoneDialog.BuilderEx(owner.context);
		iPhoneBuilder.setTitle(owner.context.getResources().getString(
				R.string.em_alert));
		iPhoneBuilder.setMessage(owner.context.getResources().getString(
				R.string.em_confirm_unbind_contact));

		iPhoneBuilder.setPositiveButton(R.string.cancel_button, null);
		iPhoneBuilder.setNegativeButton(R.string.ok_button, new UnbindConfirmListener(this))
				.show();
	}
}
