package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneDialogUtil;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

final class DownloadProgressReceiver2 extends BroadcastReceiver {
	 final ShowBurnPicActivity activity;


	DownloadProgressReceiver2(final ShowBurnPicActivity showBurnPicActivity) {
		 activity = showBurnPicActivity;
	}

	/**
	 * Kept between broadcasts: the start tag sets it, and progress tags reset it from their
	 * extras.
	 */
	private long fileSize = 0L;

	@Override
	public final void onReceive(final Context context, final Intent i) {
		if ("org.ralvoto.messages.cloud_down_loader_ACTION".equals(i.getAction()) && activity.cloudMessage != null) {
			Bundle b = i.getExtras();
			String digest = b.getString("file_digest");
			int tag = b.getInt("tag");
			// Broadcasts for other files are ignored, so several downloads can run at once.
			if (activity.cloudMessage.digest.equals(digest)) {
				if (tag == 0) {
					// Tag 0 records the expected local path at start so it is known before
					// completion.
					HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl,
							MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(activity.cloudMessage.fileName)) + "/"
									+ activity.cloudMessage.fileName);
					fileSize = b.getLong("fileSize");
					activity.progressBar.setMaxProgress(100);
				} else if (tag == 1) {
					fileSize = b.getLong("fileSize");
					activity.progressBar.setMaxProgress(100);
					// A fileSize of 0 gives 0. Example: process 512 of 2048 gives 25 percent.
					int percent = fileSize != 0 ? (int) (b.getLong("process") * 100 / fileSize) : 0;
					activity.progressBar.setProgress(percent);
				} else if (tag == 11) {
					// no handling for this tag
				} else if (tag == 3) {
					if (activity.cloudMessage.digest.equals(digest)) {
						activity.showLeftTextView();
						activity.progressBar.setVisibility(View.GONE);
						String fileName = MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(activity.cloudMessage.fileName))
								+ "/" + activity.cloudMessage.fileName;
						activity.showImage(fileName);
						HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl, fileName);
					}
				} else if (tag == 4) {
					activity.showLeftTextView();
					activity.progressBar.setVisibility(View.GONE);
					// Failure tags store "unKnown" as the local path, in place of a real file
					// path.
					HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl, "unKnown");

					Toast.makeText(activity.context, activity.context.getResources().getString(R.string.eag_failure_download),
							Toast.LENGTH_LONG).show();
				} else if (tag == 5) {
					activity.progressBar.setVisibility(View.GONE);
					activity.showLeftTextView();
					Toast.makeText(activity.context,
							activity.context.getResources().getString(R.string.promot_download_error_msg),
							Toast.LENGTH_LONG).show();
				} else if (tag == 6) {
					if (activity.cloudMessage.digest.equals(digest)) {
						activity.showLeftTextView();
						activity.progressBar.setVisibility(View.GONE);
						HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl, "unKnown");
					}
				} else if (tag == 7) {

					activity.progressBar.setVisibility(View.GONE);

					activity.showLeftTextView();

					HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl, "unKnown");
					// Bad-request and deleted-file dialogs close the activity when dismissed.
					IPhoneDialogUtil.showTipsDialog(activity.context, R.string.em_offline_files, R.string.em_bad_download_request,
							new BadRequestDismissListener2(this));
				} else if (tag == 8) {
					activity.showLeftTextView();
					activity.progressBar.setVisibility(View.GONE);
					HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl, "unKnown");

					activity.showPasswordDialog();
				} else if (tag == 10 || tag == 9) {
					activity.progressBar.setVisibility(View.GONE);
					activity.showLeftTextView();
					HomeSettings.putString2(activity.context, activity.cloudMessage.accessUrl, "unKnown");
					IPhoneDialogUtil.showTipsDialog(activity.context, R.string.em_offline_files, R.string.em_file_has_deleted,
							new DeletedDismissListener(this));
				}
			}
		}
	}

}
