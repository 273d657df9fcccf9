/*
 * Turns auto-join result codes 101 to 104 into short toasts: bad password, removed, full, or a
 * general failure. After that it finishes the activity.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class AutoJoinResultHandler extends AutoJoinBaseHandler {
	final AutoJoinAccActivity activity;

	AutoJoinResultHandler(AutoJoinAccActivity activity,
			AutoJoinAccActivity owner) {
		super(owner);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// When getObject yields null, the message is dropped with no toast and no finish.
		AutoJoinAccActivity activity = (AutoJoinAccActivity) getObject();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 101:
			Toast.makeText(activity,
					R.string.em_toast_gc_faild_to_join_bad_password,
					Toast.LENGTH_SHORT).show();
			break;
		case 102:
			Toast.makeText(activity,
					R.string.em_toast_gc_faild_to_join_removed,
					Toast.LENGTH_SHORT).show();
			break;
		case 103:
			Toast.makeText(activity, R.string.em_toast_gc_faild_to_join_full,
					Toast.LENGTH_SHORT).show();
			break;
		case 104:
			Toast.makeText(activity, R.string.em_toast_gc_faild_to_join_general,
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Reached after every code, known or not, and uses the activity field given at
		// construction rather than the owner local.
		this.activity.finish();
	}

}
