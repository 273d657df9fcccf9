package org.ralvoto.messages.widget;

import android.view.View;

import cn.belrotor.ioslikeui.IPhoneDialog;

import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages7.R;

/**
 * On click, shows a confirmation dialog before a key is unbound. The positive button, labelled
 * cancel, has no listener, while the negative button, labelled ok, runs UnbindConfirmListener2.
 */
final class UnbindKeyClickListener implements View.OnClickListener {
	final FmContactDetailItemView view;
	final SpanInfo item;

	UnbindKeyClickListener(FmContactDetailItemView view, SpanInfo item) {
		this.view = view;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this.view.context);
		builder.setTitle(this.view.context.getResources().getString(R.string.em_alert));
		builder.setMessage(this.view.context.getResources().getString(R.string.em_confirm_unbind_key));
		builder.setPositiveButton(R.string.cancel_button, null);
		// The confirm listener receives this object so it can reach the same view and item when it
		// does the unbinding.
		builder.setNegativeButton(R.string.ok_button, new UnbindConfirmListener2(this)).show();
	}
}
