/*
 * Fetches room info through IXMPPScript.getRoomInfo for params[0] and applies it on the UI thread.
 * It sets the member count, sets pendingFlag by whether the room is stored locally, and starts
 * RoomInfoSaveTask. Topic, title and announcement change only when current_room_id is above 2. A
 * null info, caused by no script, a remote failure or no room, leaves the activity untouched.
 */
package org.ralvoto.messages.account;

import android.os.AsyncTask;
import android.os.RemoteException;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Loads the room info through the XMPP service and updates the activity.
 *
 */
final class RoomInfoLoadTask extends AsyncTask<String, Void, Object> {

    final AccActivity activity;

    RoomInfoLoadTask(AccActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(String... params) {
        return fetchRoomInfo(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        RalvotoMUCRoomInfo info = (RalvotoMUCRoomInfo) result;

        if (info != null) {
            // For example, room ids 1 and 2 keep their title and topic, while id 3 takes the
            // server's subject and name.
            if (activity.current_room_id > 2L) {
                AccActivity.applyTopic(activity, info.getSubject());
                AccActivity.applyTitleName(activity, info.getName());
            }

            activity.memberCount = info.getOccupantsCount();

            // Is joined ?
            ChatMessage item = MessageStore.getInstance(activity.context).getChatRoomByEucId(XmppUtils.toChatroomJid(info.getId()));

            if (item == null) {
                // pendingFlag must be set before RoomInfoSaveTask starts, because that task
                // chooses between update and insert based on it.
                activity.pendingFlag = false;
            } else {
                activity.pendingFlag = true;
            }

            // Grab room ext info here.
            new RoomInfoSaveTask(activity).execute(AccActivity.sClientId, XmppUtils.getUsername(XmppUtils.toChatroomJid(info.getId())));
            activity.updateMemberCount();

            if (activity.current_room_id > 2) {
                activity.announcement = info.getDescription();
                activity.showAnnouncement();
            }

        }
    }

    private static RalvotoMUCRoomInfo fetchRoomInfo(String... params) {
        // This task does not request the binding first, so a null script simply yields null.
        IXMPPScript xs = MmsApp.getXmppScript();

        if (xs != null) {
            try {
                return xs.getRoomInfo(params[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
