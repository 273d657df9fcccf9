/*
 * Runs on the thread that AboutUs.checkUpdate starts. It asks ClientInfo for update info for the
 * app's channel and reports the outcome to the owner's updateHandler as a message what code.
 */
package org.ralvoto.about;

import android.os.Message;

import java.util.Map;

import cn.belrotor.client.ClientInfo;

final class UpdateCheckTask implements Runnable {
	final AboutUs owner;

	UpdateCheckTask(AboutUs owner) {
		this.owner = owner;
	}

	public final void run() {
		String channelID = ClientInfo.getChannel(UpdateCheckTask.this.owner.context);
		Map<String, String> updateInfo = ClientInfo.checkUpdate(
				UpdateCheckTask.this.owner.context, channelID);

		String updateFlag = (String) updateInfo.get("isUpdateFlag");
		// Flag "1" stores apk_url and ver_change on the owner before posting what 2, so the
		// handler finds them set; any other flag, "0" or missing included, posts what 3.
		if ("1".equals(updateFlag)) {
			UpdateCheckTask.this.owner.apkUrl = (String) updateInfo.get("apk_url");
			UpdateCheckTask.this.owner.verChange = (String) updateInfo.get("ver_change");
			Message updateMessage = new Message();
			updateMessage.what = 2;
			UpdateCheckTask.this.owner.updateHandler.sendMessage(updateMessage);
		} else {
			if ("0".equals(updateFlag)) {
				Message noUpdateMessage = new Message();
				noUpdateMessage.what = 3;
				UpdateCheckTask.this.owner.updateHandler.sendMessage(noUpdateMessage);
			} else {
				Message unknownMessage = new Message();
				unknownMessage.what = 3;
				UpdateCheckTask.this.owner.updateHandler.sendMessage(unknownMessage);
			}
		}
	}
}
