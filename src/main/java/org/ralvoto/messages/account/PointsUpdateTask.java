/*
 * Runs once on a worker thread: it waits ten seconds, then calls MessageUtils.createXmppSession
 * with the activity's context, room id, nick and score. A message in the result is posted to
 * uiHandler as what 110. Otherwise a differing "new_points" value is saved for the occupant and in
 * userScore, then posted as what 111. A non-OK result posts what 111 with the old score, and a
 * null result posts nothing.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import java.util.HashMap;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;

final class PointsUpdateTask implements Runnable {

	final AccActivity activity;
	
	PointsUpdateTask(AccActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// An interrupt ends the wait early, and the request still runs.
			Thread.sleep(10*1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		MapResult result = MessageUtils.createXmppSession(activity.context, activity.eucId, activity.current_nick_id, activity.userScore);
		if (result != null) {
			if (result.getResultCode() == ResultCode.TYPE_OK) {
				if (result.getMessage() != null) {
					Message msg = new Message();
					msg.what = 110;
					msg.obj = result.getMessage();
					this.activity.uiHandler.sendMessage(msg);
				} else {
					HashMap map = result.getMap();
					if (map != null) {
						String newPoints = (String) map.get("new_points");
						if(this.activity.userScore != Integer.valueOf(newPoints).intValue()){
							this.activity.eucDBManager.setOccupantScore(this.activity.current_nick_id, Integer.valueOf(newPoints).intValue());
							this.activity.userScore = Integer.valueOf(newPoints);
						}
						Message msg = new Message();
						msg.what = 111;
						msg.obj = String.valueOf(this.activity.userScore);
						this.activity.uiHandler.sendMessage(msg);
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 111;
				msg.obj = String.valueOf(this.activity.userScore);
				this.activity.uiHandler.sendMessage(msg);
			}
		}
	}

}
