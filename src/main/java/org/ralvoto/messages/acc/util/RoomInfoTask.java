/*
 * Background job that asks the XMPP service for a room's MUC info and copies it into the given
 * cached room record. A non-empty name, description or subject overwrites the record's name,
 * notice or subject field. Every listed column is then written back to MessageStore from the
 * record. Finally, the info is posted to AccRoomLoader's handler as what 2, with the eucId in its
 * data.
 */
package org.ralvoto.messages.acc.util;

import android.content.ContentValues;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;

final class RoomInfoTask implements Runnable {
    final String eucId;
    final IXMPPScript service;
    final AccRoomLoader owner;
    final ChatMessage account;

    RoomInfoTask(AccRoomLoader man, IXMPPScript xmppService, String eucId, ChatMessage accountcounts) {
        owner = man;
        service = xmppService;
        this.eucId = eucId;
        account = accountcounts;
    }

    public void run() {
        try {
            // A null info ends the task without touching the store or the handler, and a
            // RemoteException is printed and likewise posts nothing.
            RalvotoMUCRoomInfo e = service.getRoomInfo(eucId);

            if (e != null) {
                String name = e.getName();
                String subject = e.getSubject();
                String notice = e.getDescription();
                Log.d("qqq", "---------------HANDLER_NET_ROOMINFO_RESULT_MSG name=" + name
                        + " subject=" + subject + " notice+" + notice);
                // Empty values from the server keep the record's current fields.
                if (!TextUtils.isEmpty(name)) {
                    account.setJid(name);
                }

                if (!TextUtils.isEmpty(notice)) {
                    account.setLocalPath(notice);
                }

                if (!TextUtils.isEmpty(subject)) {
                    account.setTo(subject);
                }

                // Unlike LoadSubjectTask, this rewrites the full row, so columns not refreshed
                // here, such as icon, creator and occupant count, are written back exactly as the
                // record holds them.
                ContentValues values = new ContentValues();
                values.put("euc_id", account.getBody());
                values.put("name", account.getJid());
                values.put("icon", account.getFrom());
                values.put("subject", account.getTo());
                values.put("desc", account.getThumbUrl());
                values.put("notice", account.getLocalPath());
                values.put("creator", account.getMessageId());
                values.put("occupant_count", Integer.valueOf(account.getType()));
                values.put("sort", Integer.valueOf(account.getProgress()));
                MessageStore.getInstance(owner.context).updateChatRoom(
                        account.getId(), values);
                Message message = owner.handler.obtainMessage();
                message.what = 2;
                message.obj = e;
                message.getData().putString("eucId", eucId);
                owner.handler.sendMessage(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
