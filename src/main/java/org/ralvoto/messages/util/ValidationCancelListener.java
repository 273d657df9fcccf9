package org.ralvoto.messages.util;

import android.content.DialogInterface;
import android.view.View;

import mobi.ralvoto.core.EventBus;

/**
 * Cancel button of the validation failure dialog (the licence is turned down) and its cancel by
 * the back key (closed without an answer).
 */
final class ValidationCancelListener implements View.OnClickListener, DialogInterface.OnCancelListener {
	final ConnectionSettings settings;

	ValidationCancelListener(ConnectionSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		EventBus.getInstance(ConnectionSettings.context).cancel();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		EventBus.getInstance(ConnectionSettings.context).dismiss();
	}
}
