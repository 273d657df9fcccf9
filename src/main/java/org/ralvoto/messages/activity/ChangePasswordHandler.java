/*
 * Delivers the result of a cloud password change to ChangeCloudPasswordActivity on the handler's
 * thread. A what of 0 means success, 1 means failure, and any other value is ignored.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages7.R;

/**
 * A handler for ChangeCloudPasswordActivity
 */

final class ChangePasswordHandler extends WeakHandler {
	ChangePasswordHandler(ChangeCloudPasswordActivity object) {
		super(object);
	}


	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		ChangeCloudPasswordActivity activity = (ChangeCloudPasswordActivity) getObject();

		// When getObject returns null the message is dropped. On success, activity.deleteId is
		// stored as the shared cloud-files bean's accessPasswd and the screen closes. On failure,
		// only the loading dialog is dismissed and the screen stays open.
		if (activity != null) {
			switch (msg.what) {
				case 0:
					Toast.makeText(activity.context,
							activity.context.getResources().getString(R.string.em_change_password_ok), Toast.LENGTH_SHORT).show();
					if (ECloudFilesActivity.mMyCloudFilesBean != null) {
						ECloudFilesActivity.mMyCloudFilesBean.accessPasswd = activity.deleteId;
					}
					activity.finish();
					break;

				case 1:
					if (activity.loadingDialog != null) {
						activity.loadingDialog.dismiss();
					}
					Toast.makeText(activity.context,
							activity.context.getResources().getString(R.string.em_change_password_fail), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
