/*
 * Background job that fetches a room's extended account info from the server and merges it into
 * AccRoomLoader's cache and MessageStore. The request sends the room id's user part along with the
 * client id. The returned map supplies the display name, description and two counts, and the
 * message supplies the icon. A cached room is updated only in the columns that came back non-empty
 * or positive. An unknown room is created, cached and inserted whole, and each merge is then
 * posted to the loader's handler.
 */
package org.ralvoto.messages.acc.util;

import android.content.ContentValues;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class LoadSubjectTask implements Runnable {
    /**
     * Holds the client id passed by AccRoomLoader, which is sent as the requesting user.
     */
    final String icon;
    final AccRoomLoader owner;
    final String eucId;

    LoadSubjectTask(AccRoomLoader owner, String icon, String eucId) {
        this.owner = owner;
        this.icon = icon;
        this.eucId = eucId;
    }

    public void run() {
        try {
            String accName = XmppUtils.getUsername(eucId);
            MapResult e = XmppUtils.getAccountExtInfo(owner.context, icon, accName);
            if (e != null) {
                String accIcon = (String) e.getMessage();
                HashMap map = e.getMap();
                String subject = (String) map.get("xmpp_acc_desc");
                // Integer.parseInt throws on a missing or non-numeric count. The catch below then
                // drops the whole result, so nothing is cached, stored or posted.
                int occupantCount = Integer.parseInt((String) map
                        .get("xmpp_acc_occupantcounts"));
                int visitCount = Integer.parseInt((String) map
                        .get("xmpp_acc_usercounts"));
                String name = (String) map.get("xmpp_acc_displayname");
                if (DebugLog.enabled) {
                    Log.d("ljx", "loadSubjecFromHttpNet accIcon=" + accIcon
                            + " subject=" + subject + " name=" + name);
                }

                // This map is shared with the loader and is read and written here on a background
                // thread.
                ChatMessage account = (ChatMessage) owner.roomsByEucId
                        .get(eucId);
                boolean newOne = account == null;
                if (newOne) {
                    account = new ChatMessage();
                    account.setBody(eucId);
                    owner.roomsByEucId.put(eucId, account);
                }

                ContentValues values = new ContentValues();
                // Empty strings and zero or negative counts leave the existing field and column
                // untouched; for example, an occupantCount of 0 keeps the stored value.
                if (!TextUtils.isEmpty(name)) {
                    account.setJid(name);
                    values.put("name", account.getJid());
                }

                if (!TextUtils.isEmpty(accIcon)) {
                    account.setFrom(accIcon);
                    values.put("icon", account.getFrom());
                }

                if (!TextUtils.isEmpty(subject)) {
                    account.setTo(subject);
                    values.put("subject", account.getTo());
                }

                if (occupantCount > 0) {
                    account.setType(occupantCount);
                    values.put("occupant_count",
                            Integer.valueOf(account.getType()));
                }

                if (visitCount > 0) {
                    account.setSendStatus(visitCount);
                    values.put("visit_count",
                            Integer.valueOf(account.getSendStatus()));
                }
                // A new room is inserted from the object itself, so values only matters for
                // updates.
                if (newOne) {
                    MessageStore.getInstance(owner.context).insertChatRoom(
                            account);
                } else {
                    MessageStore.getInstance(owner.context).updateChatRoom(
                            account.getId(), values);
                }

                // The handler receives what 3 with the raw MapResult as obj and the eucId in its
                // data, not the merged room.
                Message message = owner.handler.obtainMessage();
                message.what = 3;
                message.obj = e;
                message.getData().putString("eucId", eucId);
                owner.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
