/*
 * Loads extended account info for client id params[0] and name params[1], then records it in the
 * activity and in MessageStore. Name and description go into ContentValues only when non-empty,
 * and the counts only when positive, so blank values never overwrite stored columns. roomStatus
 * and the member display are updated from the visit count. The row is then updated or inserted
 * depending on activity.pendingFlag, which RoomInfoLoadTask sets.
 */
package org.ralvoto.messages.account;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class RoomInfoSaveTask extends AsyncTask<String, Void, Object> {

    final AccActivity activity;

    RoomInfoSaveTask(AccActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(String... params) {
        return XmppUtils.getAccountExtInfo(activity.context, params[0], params[1]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        MapResult mapResult = (MapResult) result;

        if (mapResult != null) {
            HashMap<String, String> map = mapResult.getMap();
            String desc = map.get("xmpp_acc_desc");
            // The occupant count is optional; a missing or non-numeric value keeps it at 0.
            int occupantCount = 0;
            try {
                occupantCount = Integer.parseInt(map.get("xmpp_acc_occupantcounts"));
            } catch (NumberFormatException e) {
                occupantCount = 0;
            }
            int visitCount = 0;

            // The visit count is parsed only when present. For example, "7" sets roomStatus to 7
            // and stores visit_count 7.
            if (!TextUtils.isEmpty(map.get("xmpp_acc_usercounts"))) {
                visitCount = Integer.parseInt(map.get("xmpp_acc_usercounts"));
            }

            String name = map.get("xmpp_acc_displayname");
            String roomId = map.get("xmpp_acc_id");
            ContentValues values = new ContentValues();

            if (!TextUtils.isEmpty(name)) {
                values.put("name", name);
            }

            if (!TextUtils.isEmpty(desc)) {
                values.put("subject", desc);
            }

            if (occupantCount > 0) {
                values.put("occupant_count", occupantCount);
            }

            if (visitCount > 0) {
                activity.roomStatus = visitCount;
                activity.updateMemberCount();
                values.put("visit_count", visitCount);
            }

            // These run whether or not a visit count was found, so a missing count leaves
            // roomStatus at 0.
            activity.roomStatus = visitCount;
            activity.updateMemberCount();

            // A joined room is updated by its jid, while an unjoined room is inserted as a new
            // row under its jid.
            if (activity.pendingFlag) {
                MessageStore.getInstance(activity.context).updateChatRoomByEucId(XmppUtils.toChatroomJid(roomId), values);
            } else {
                // euc_id is added only for inserts, because the update locates its row by that jid
                // instead.
                values.put("euc_id", XmppUtils.toChatroomJid(roomId));
                MessageStore.getInstance(activity.context).insertChatRoomValues(values);
            }

        }
    }
}
