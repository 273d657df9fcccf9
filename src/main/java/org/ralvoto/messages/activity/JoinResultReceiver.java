/*
 * Handles the broadcast that reports the result of joining a chat room for PersonalInfoActivity.
 * It first dismisses the loading view. On success for the room this activity shows, it marks the
 * room visited, may post a joined status and a conversation snippet depending on two toggles,
 * clears the room's count by broadcast, opens AccActivity and finishes. Failure codes become
 * handler messages 101 to 104.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.AccActivity;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MucResultCode;
import org.ralvoto.messages7.R;

final class JoinResultReceiver extends BroadcastReceiver {
	final PersonalInfoActivity activity;

	JoinResultReceiver(PersonalInfoActivity activity2) {
		this.activity = activity2;
	}

	public final void onReceive(Context context, Intent intent) {
		// Only the join result (type 63) of the shared xmpp broadcast is handled here.
		if (intent.getIntExtra("xmpp_type", 0) != 63) {
			return;
		}
		this.activity.dismissLoading();
		// A missing result extra defaults to OTHER_ERROR, which falls through to message 104.
		int resultCode = intent.getIntExtra("xmpp_result",
				MucResultCode.OTHER_ERROR.ordinal());
		if (resultCode == MucResultCode.OK.ordinal()) {
			String mucJid = intent.getStringExtra("xmpp_mucroom");
			// A success for any other room is ignored, with the loading view already dismissed.
			if (activity.mucJid.equals(mucJid)) {
				String nickname = intent.getStringExtra("xmpp_muc_nickname");
				MessageStore.getInstance(context).markChatRoomVisited(activity.roomId);
				this.activity.updateInfoSwitchOpen();
				IXMPPScript xmppScript = MmsApp.getXmppScript();
				// The joined status is sent only when the remote script is bound and the publish
				// toggle is on. A RemoteException is swallowed so the join flow still completes.
				if (xmppScript != null
						&& this.activity.publishMessageToggle.isChecked()) {
					String ecuStatus = activity.getResources().getString(
							R.string.em_joined_community,
							new Object[] { activity.roomName });
					try {
						xmppScript.isMemberOf(mucJid, ecuStatus);
					} catch (RemoteException e) {
					}
				}
				// The intent is stored on the activity and started from the application context
				// just before the activity finishes.
				activity.intent = new Intent(activity,
						AccActivity.class);
				activity.intent.setFlags(268435456);
				activity.intent.putExtra("xmpp_mucroom", mucJid);
				activity.intent.putExtra("xmpp_muc_nickname", nickname);
				activity.intent.putExtra("room_id", activity.roomId);
				activity.intent.putExtra("contact_id", activity.userInfo.getDbId());
				if (this.activity.showMessageToggle.isChecked()) {
					activity.accountManager.insertConversationSnippet(
							activity.roomId,
							context.getString(R.string.em_acc_list_def_body,
									new Object[] { activity.roomSubject }));
				}
				// The clear-count broadcast is limited to this app's own package.
				Intent intent9 = new Intent("org.ralvoto.user.CLEAR_COUNT");
				intent9.putExtra("euc_id", mucJid);
				intent9.setPackage(activity.getPackageName());
				activity.sendBroadcast(intent9);
				activity.getApplication().getApplicationContext()
						.startActivity(activity.intent);
				Log.e("jdoe", new StringBuilder().append("加入accActivity-->")
						.append(mucJid).toString());
				activity.finish();
			}
		} else if (resultCode == MucResultCode.NO_AUTH.ordinal()) {
			activity.handler.sendEmptyMessage(101);
		} else if (resultCode == MucResultCode.ITEM_NOT_FOUND.ordinal()) {
			activity.handler.sendEmptyMessage(102);
		} else if (resultCode == MucResultCode.MAXUSER_LIMITED.ordinal()) {
			activity.handler.sendEmptyMessage(103);
		} else
			activity.handler.sendEmptyMessage(104);
	}
}
