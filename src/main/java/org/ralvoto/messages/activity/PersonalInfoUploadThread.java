package org.ralvoto.messages.activity;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

import cn.belrotor.client.ClientInfo;

/**
 * Thread that uploads the account's personal information.
 */
final class PersonalInfoUploadThread extends Thread {
	final PersonalInfoActivity activity;
	final String accountId;
	final String roomName;

	/**
	 * The activity is read and written from this worker thread without synchronization, so the
	 * screen must not change userInfo while the upload runs.
	 */
	PersonalInfoUploadThread(PersonalInfoActivity personalInfoActivity, String accId, String name) {
		activity = personalInfoActivity;
		accountId = accId;
		roomName = name;
	}

	@Override
	public final void run() {

		String jid = MessageUtils2.getEmail(activity.getApplicationContext());
		String devId = ClientInfo.getClientId(activity.getApplicationContext());

		MessageStore store = MessageStore.getInstance(activity.getApplicationContext());

		// The flag is read before setIconFile and the avatar update so that it reflects the user's
		// edits, not the values this method writes.
		boolean flag = activity.differentPersonalInfo();
		String nickName = activity.userInfo.getOccupantId();
		if (flag)
			nickName = XmppUtils.getFileToken(activity.getApplicationContext(),
					MessageUtils.getContactMessageCount(activity, accountId, activity.roomId));
		else
			nickName = XmppUtils.submitDavInfo(activity.getApplicationContext(),
					nickName, MessageUtils.getContactMessageCount(activity, accountId, activity.roomId));
		
		// The avatar is overwritten with whichever of the two results was chosen above, and then
		// with a newly chosen photo, before it is sent or stored.
		activity.userInfo.setAvatar(nickName);
		activity.setIconFile(activity.userInfo);
		if (DebugLog.DEBUG) {
			Log.i("alex", "uploadPersonalInfo  flag " + flag + " subComment " + activity.userInfo.getSubscribeComment()
					+ "  tmepUserInfo  " + (activity.tempUserInfo == null));
		}

		MapResult map = null;
		// Only changed info goes to the server; unchanged info is treated as an immediate TYPE_OK
		// result so the local save still runs.
		if (flag) {
			map = XmppUtils.getAccInfoByGeo(activity.getApplicationContext(), devId, jid, activity.userInfo);

			// The detail and intent flag are static, so they persist after this activity is gone
			// until something resets them.
			if (map != null && map.getResultCode() == ResultCode.TYPE_OK && map.getMessage() != null) {
				PersonalInfoActivity.mDetail = map.getMessage();
				PersonalInfoActivity.isStartAccIntent = true;
			}
			if (activity.isEditIntent) {
				// update account
				IXMPPScript script = MmsApp.getXmppScript();
				if (script != null) {
					try {
						if (script.isLoggedIn()) {
							script.changeRoomNickname(accountId, nickName);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			map = new MapResult(ResultCode.TYPE_OK, null, null);
		}

		if (map != null)
			Log.d("alex", "uploadPersonalInfo().... result.getType() = " + map.getResultCode() + " detail "
					+ map.getMessage());
		// With a self row already present, unchanged info only refreshes the cached row id and
		// writes nothing.
		if (map != null && map.getResultCode() == ResultCode.TYPE_OK) {
			try {
				long id = store.getSelfOccupantRowId(activity.roomId);
				if (id > 0) {
					activity.userInfo.setDbId(id);
					if (flag) {
						ContentValues values = new ContentValues();
						values.put("room_id", activity.roomId);
						values.put("occupant_id", activity.userInfo.getOccupantId());
						values.put("occupant_name", activity.userInfo.getNickname());

						values.put("icon", activity.userInfo.getAvatar());
						values.put("me", 1);
						values.put("age", activity.userInfo.getAge());
						values.put("mood", activity.userInfo.getMood());

						values.put("occupant32",
								XmppUtils.getCachedHash(accountId, activity.userInfo.getOccupantId()));
						values.put("characteristics", activity.userInfo.getPaddedGenderCode());

						values.put("charm", activity.userInfo.getCommentCount());
						values.put("gift_id", activity.userInfo.getFriendCount());
						
						store.updateOccupantById(activity.userInfo.getDbId(), values);
					}
				} else {
					ContentValues values = new ContentValues();
					values.put("room_id", activity.roomId);
					values.put("occupant_id", activity.userInfo.getOccupantId());
					values.put("occupant_name", activity.userInfo.getNickname());

					values.put("icon", activity.userInfo.getAvatar());
					values.put("me", 1);
					values.put("age", activity.userInfo.getAge());
					values.put("mood", activity.userInfo.getMood());
					values.put("characteristics", activity.userInfo.getPaddedGenderCode());

					values.put("occupant32",
							XmppUtils.getCachedHash(accountId, activity.userInfo.getOccupantId()));

					values.put("charm", activity.userInfo.getCommentCount());
					values.put("gift_id", activity.userInfo.getFriendCount());
					
					// insertOccupant's URI ends in the new row id; if that segment does not parse,
					// the id becomes -1, which the step below treats as failure.
					Uri uri = store.insertOccupant(values);

					if (DebugLog.DEBUG)
						Log.d("qqq", " uri " + uri.toString() + " id " + uri.getLastPathSegment());
					try {
						activity.userInfo.setDbId(Long.parseLong(uri.getLastPathSegment()));
					} catch (Exception e) {
						e.printStackTrace();
						activity.userInfo.setDbId(-1);
					}

				}

				// A new entry whose row could not be stored reports failure (what 5) instead of
				// joining the room.
				if (!activity.isEditIntent) {
					IXMPPScript script = MmsApp.getXmppScript();
					if (activity.userInfo.getDbId() != -1)
						script.joinRoom(activity.userInfo.getMucJid(), activity.userInfo.getOccupantId(),
								roomName);
					else {
						Message m = activity.handler.obtainMessage();
						m.what = 5;
						activity.handler.sendMessage(m);
					}
				} else {
					// The edit path tells the handler to leave edit mode (what 7) before changing
					// the list body.
					activity.handler.sendEmptyMessage(7);
					if (activity.showMessageToggle.isChecked())
						activity.accountManager.updateConversationSnippet(activity.roomId,
								activity.getApplicationContext().getString(R.string.em_acc_list_def_body,
										activity.roomSubject), false);
					else {
						activity.accountManager.deleteConversationSnippet(activity.roomId);
					}

				}

			} catch (RemoteException e) {
				e.printStackTrace();
				activity.dismissLoading();
				Message m = activity.handler.obtainMessage();
				m.what = 5;
				activity.handler.sendMessage(m);
			}

		} else if (map != null && ResultCode.TYPE_BADVER == map.getResultCode()) {
			Message m = activity.handler.obtainMessage();
			m.what = 4;
			m.obj = activity.getResources().getString(R.string.em_toast_low_version);
			activity.handler.sendMessage(m);
		} else if (map != null && ResultCode.TYPE_BANNED == map.getResultCode()) {
			Message m = activity.handler.obtainMessage();
			m.what = 6;
			m.obj = map.getMessage();
			activity.handler.sendMessage(m);
		} else {
			activity.handler.sendEmptyMessage(5);
		}

	}
}
