/*
 * Receives DeleteAccTask's DeleteResult on the handler's thread and chooses the next step of an
 * account deletion. A missing or non-OK result closes the progress dialog and shows a toast. An OK
 * result starts room destruction and clears the room, its snippet and the related contact data
 * locally.
 */
package org.ralvoto.messages.acc.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages7.R;

final class DeleteHandler extends WeakHandler {
	public DeleteHandler(AccDeleteManager man) {
		super(man);
	}

	@Override
	public void handleMessage(Message msg) {
		// WeakHandler holds the manager; once it is gone, the message is dropped.
		AccDeleteManager man = (AccDeleteManager) getObject();
		if (man != null) {
			DeleteResult dr = (DeleteResult) msg.obj;
			MapResult re = dr.result;
			if (re == null) {
				man.dismissProgress();
				Toast.makeText((Context) man.activityRef.get(),
						R.string.em_toast_delete_acc_failed, 1).show();
			} else {
				if (DebugLog.enabled) {
					Log.d("qqq", " handleMessage re=" + re.getResultCode());
				}
				if (re.getResultCode() == ResultCode.TYPE_OK) {
					// The dialog stays open here. It is closed later through onDeleteFailed, when
					// the destroy broadcast arrives or the destroy request fails.
					man.requestDelete(dr.account);
					Context cont = (Context) man.activityRef.get();
					String roomId = dr.account.getBody();
					MessageStore
							.getInstance(cont)
							.deleteChatRoom(dr.account.getId());
					MessageStore
							.getInstance(cont).deleteConversationSnippet(dr.account.getId());
					ContactHelper.cancelFavoriteByRoomJid(cont, roomId);
					ContactHelper.deleteRalvotoInfoByData1(cont, roomId);
				} else if (re.getResultCode() == ResultCode.TYPE_BADVER) {
					Toast.makeText((Context) man.activityRef.get(),
							R.string.em_toast_low_version, 1).show();
					man.dismissProgress();
				} else {
					man.dismissProgress();
					Toast.makeText((Context) man.activityRef.get(),
							R.string.em_toast_delete_acc_failed, 1).show();
				}

			}
		}
	}
}
