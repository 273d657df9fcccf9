package org.ralvoto.messages;

import android.content.Context;

import org.ralvoto.messages.xmpp.XmppUtils;

final class EucSendTask implements Runnable {
	final EUCReceiver receiver;
	final Context context;
	final String eucId;
	final String extra;
	final String icon;
	final String message;
	final String nickname;
	final String sessionId;
	final long time;
	final int type;
	final boolean accept;

	EucSendTask(final EUCReceiver receiver1, final boolean accept1, final String eucId1, final long time1, final String sessionId1, final int type1, final String message1, final Context context1, final String nickname1, final String icon1, final String extra1) {
		receiver = receiver1;
		accept = accept1;
		eucId = eucId1;
		time = time1;
		sessionId = sessionId1;
		type = type1;
		message = message1;
		context = context1;
		nickname = nickname1;
		icon = icon1;
		extra = extra1;
	}

	/**
	 * Accepted sends finish with download state 2 and send the resource name. Otherwise state 1 is
	 * used with the fallback send, which has no file name.
	 */
	@Override
	public final void run() {
		if (accept) {
			receiver.messageStore.markFileDownloadFinished(time, type, 2);
			String fileName = XmppUtils.getResource(message);
			EUCReceiver.sendOfflineFileNoticeByRow(context, eucId, time, nickname, icon, fileName, type, extra);
		} else {
			receiver.messageStore.markFileDownloadFinished(time, type, 1);
			EUCReceiver.sendOfflineFileNotice(context, eucId, time, nickname, icon, type, extra);
		}
	}
}
