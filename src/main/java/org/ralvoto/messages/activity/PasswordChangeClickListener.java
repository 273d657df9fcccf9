/*
 * After the checks pass, it reads the stored server name and user id from HomeSettings, with empty
 * defaults. It then shows the loading dialog and starts PasswordChangeTask on a new thread.
 */
package org.ralvoto.messages.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages7.R;

/**
 * Checks the new access password, then changes it on a worker thread. Despite the field name,
 * deleteId holds the new password.
 */
final class PasswordChangeClickListener implements View.OnClickListener {
	final ChangeCloudPasswordActivity activity;
	
	PasswordChangeClickListener(ChangeCloudPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Stored on the activity because PasswordChangeTask reads it from deleteId; e.g. input "
		// abc " trims to "abc" and is rejected as shorter than 4.
		activity.deleteId = activity.et_new.getText().toString().trim();
		if (TextUtils.isEmpty(activity.deleteId)) {
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.em_change_password_none), Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.deleteId.length() < 4) {
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.em_change_password_short), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String fqdn = HomeSettings
				.getString2(activity.context, "ralvoto_dav_fqdn", "");
		String userId = HomeSettings
				.getString2(activity.context, "ralvoto_dav_userid", "");
		// The dialog is dismissed and shown again to swap in the loading text; with no dialog the
		// change still starts.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
			activity.loadingDialog.show(activity.context.getResources().getString(R.string.em_change_password_loading));
		}
		new Thread(new PasswordChangeTask(this, fqdn,
				userId)).start();
	}
}
