package org.ralvoto.messages.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import org.ralvoto.messages.contact.StatusListener;
import org.ralvoto.messages7.R;

/**
 * Keeps a file row's progress bar, status text and colours in step with transfer status callbacks.
 */
final class FileLoadStatusListener implements StatusListener {

	final MessageListItem listItem;
	final MessageItem messageItem;

	FileLoadStatusListener(final MessageListItem messageListItem,
			final MessageItem messageItem) {
		this.listItem = messageListItem;
		this.messageItem = messageItem;
	}

	@Override
	public final void onStatusChanged(final int status, final int progress) {
		// The progress bar is shown on every callback; only status 3 hides it again below.
		this.listItem.fileProgress.setProgress(progress);
		this.listItem.fileProgress.setVisibility(View.VISIBLE);
		this.listItem.deliveredIndicatorText.setTextColor(this.listItem.getContext()
				.getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
		if (status == 7) {
			MessageListItem.updateStatus(this.listItem,
					this.messageItem, true);
		} else {
			MessageListItem.updateStatus(this.listItem,
					this.messageItem, false);
		}

		// Transfer type 0 uses the send/receive wording; any other type uses the cloud
		// download/upload wording and logs each change.
		if (this.listItem.attachment.getUserStatus() == 0) {
			switch (status) {

			case 4: // 取消
				this.listItem.fileAlert
						.setText(R.string.em_aborted);
				break;

			case 5: // 被取消
				this.listItem.fileAlert
						.setText(R.string.em_aborted_by_other);
				break;

			case 3: // 完成
				if (this.listItem.messageItem.isPrivate) {
					this.listItem.fileAlert
							.setText(R.string.em_received);
					this.listItem.applyDarkTextColors();
				} else {
					this.listItem.fileAlert
							.setText(R.string.em_is_upload_done);
					this.listItem.applyLightTextColors();
				}

				this.listItem.fileProgress
						.setVisibility(View.GONE);
				break;

			case 2: // 暂停
				this.listItem.fileAlert
						.setText(R.string.em_paused);
				break;

			case 6: // 等待
				this.listItem.fileAlert
						.setText(R.string.em_wait_for_transfer);
				break;

			case 1: // 进行中
			// Status 7 shares the in-progress look in this branch, but in the other branch it
			// falls to the error default.
			case 7:
				// 静态
				if (this.listItem.messageItem.isPrivate) {
					this.listItem.fileAlert
							.setText(R.string.em_receiving);
					this.listItem.fileAlert
							.setTextColor(Color.BLACK);
					this.listItem.fileName
							.setTextColor(Color.BLACK);
					this.listItem.fileSize
							.setTextColor(Color.BLACK);
				} else {
					this.listItem.fileAlert
							.setText(R.string.em_is_uploading);
					this.listItem.fileAlert
							.setTextColor(Color.WHITE);
					this.listItem.fileName
							.setTextColor(Color.WHITE);
					this.listItem.fileSize
							.setTextColor(Color.WHITE);
				}

				// When burn is on, the file text is drawn at alpha 0x0C, which makes it nearly
				// invisible, and the burn icon takes the place of the file image.
				if (this.listItem.burnEnabled) {
					this.listItem.fileAlert
							.setTextColor(0x0CFFFFFF);
					this.listItem.fileName
							.setTextColor(0x0CFFFFFF);
					this.listItem.fileSize
							.setTextColor(0x0CFFFFFF);
					this.listItem.fileBurnIcon
							.setVisibility(View.VISIBLE);
					this.listItem.fileImage
							.setVisibility(View.INVISIBLE);
				} else {
					this.listItem.fileBurnIcon
							.setVisibility(View.GONE);
					this.listItem.fileImage
							.setVisibility(View.VISIBLE);
				}

				// 动态
				this.listItem.fileProgress
						.setVisibility(View.VISIBLE);
				break;

			default:
				// initialize with error data
				if (this.listItem.messageItem.isPrivate) {
					this.listItem.fileAlert
							.setText(R.string.em_receive_fail);
				} else {
					this.listItem.fileAlert
							.setText(R.string.em_is_upload_fail);
				}
				break;
			}
		} else {
			Log.d("ljx", "initFileTypeData status=" + status
					+ " fileName=" + this.listItem.attachment.getFileName()
					+ " smsId=" + this.listItem.attachment.getSmsId());

			switch (status) {
			case 4: // 取消
				this.listItem.fileAlert
						.setText(R.string.em_aborted);
				break;

			case 5: // 被取消
				this.listItem.fileAlert
						.setText(R.string.em_aborted_by_other);
				break;

			case 3: // 完成
				if (this.listItem.messageItem.isPrivate) {
					this.listItem.fileAlert
							.setText(R.string.em_cloud_has_finish);
					this.listItem.applyDarkTextColors();
				} else {
					// Colours are applied before the text here, the reverse of the private case;
					// both end in the same state.
					this.listItem.applyLightTextColors();
					this.listItem.fileAlert
							.setText(R.string.em_is_upload_done);
				}
				this.listItem.fileProgress
						.setVisibility(View.GONE);
				break;

			case 2: // 暂停
				this.listItem.fileAlert
						.setText(R.string.em_paused);
				break;

			case 6: // 等待
				this.listItem.fileAlert
						.setText(R.string.em_wait_for_transfer);
				break;

			case 1:
			{// 进行中
				// 静态
				if (this.listItem.messageItem.isPrivate) {
					this.listItem.fileAlert
							.setText(R.string.em_being_downloading);
					this.listItem.fileAlert
							.setTextColor(Color.BLACK);
					this.listItem.fileName
							.setTextColor(Color.BLACK);
					this.listItem.fileSize
							.setTextColor(Color.BLACK);
				} else {
					this.listItem.fileAlert
							.setText(R.string.em_uploading);
					this.listItem.fileAlert
							.setTextColor(Color.WHITE);
					this.listItem.fileName
							.setTextColor(Color.WHITE);
					this.listItem.fileSize
							.setTextColor(Color.WHITE);
				}
				this.listItem.fileBurnIcon
						.setVisibility(View.GONE);
				this.listItem.fileImage
						.setVisibility(View.VISIBLE);
			}
				break;

			// Any status not listed, including 7, is shown as a failure.
			default: {
				// initialize with error data
				if (this.listItem.messageItem.isPrivate) {
					this.listItem.fileAlert
							.setText(R.string.em_failed_to_download);
				} else {
					this.listItem.fileAlert
							.setText(R.string.em_upload_fail);
				}
			}
				break;
			}
		}
	}
}
