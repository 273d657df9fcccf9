package org.ralvoto.messages;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.RoomOccupant;

final class OccupantUpdateTask implements Runnable {
	final MmsApp app;
	final Context context;
	final String newNickname;
	final String occupantId;
	final long updataDate;
	final String targetEucId;

	OccupantUpdateTask(final MmsApp app1, final Context context1, final String occupantId1, final long updataDate1, final String targetEucId1, final String newNickname1) {
		app = app1;
		context = context1;
		occupantId = occupantId1;
		updataDate = updataDate1;
		targetEucId = targetEucId1;
		newNickname = newNickname1;
	}

	/**
	 * Does nothing unless the occupant loads from XMPP and already has a row in the message store.
	 */
	@Override
	public final void run() {
    	// 如果messageStore中存在该occupant的信息则更新messageStore
    	MessageStore.getInstance(context);
    	RoomOccupant occupant = MessageStore.loadOccupantFromXmpp(context, occupantId);
    	if(occupant != null){
    		// The status is set from the occupant id before the fields are copied.
    		occupant.setStatus(occupantId);
    		ContentValues cv = new ContentValues();
    		cv.put("occupant32", occupantId);
    		cv.put("occupant_name", occupant.getOccupantName());
    		cv.put("update_date", updataDate);
    		cv.put("age", occupant.getAge());
    		cv.put("mood", occupant.getMood());
    		cv.put("characteristics", occupant.getCharacteristics());
    		cv.put("charm", occupant.getPriority());
    		cv.put("gift_id", occupant.getRank());
    		RoomOccupant updateOcc = MessageStore.getInstance(context).getOccupantByOccupantId(occupantId);
    		// The count broadcast is sent only after a row was updated, with new_message_chat set
    		// to 4.
    		if (updateOcc != null) {
				MessageStore.getInstance(context).updateOccupantById(updateOcc.getId(), cv);
				Intent intent7 = new Intent("org.ralvoto.user.COUNT_MESSAGE");
				intent7.putExtra("targetEucId", targetEucId);
				intent7.putExtra("newNickname", newNickname);
				intent7.putExtra("new_message_chat", 4);
				intent7.setPackage(app.getPackageName());
				app.sendBroadcast(intent7);
			}
    	}
	}
}
