/*
 * Background job started by OccupantLoader2.startFetch that fetches one room occupant's profile,
 * stores it locally and reports the outcome to the loader's handler. On a successful result with a
 * profile, it writes the database row, refreshes the loader's in-memory RoomOccupant and posts
 * MSG_UI_UPDATE. Other outcomes post MSG_NO_INFO, MSG_SHOW_TOAST or MSG_NETWORK_ERROR. It writes
 * the loader's fields directly from its own thread, and it cancels the loader's pending timeout
 * message after posting the result.
 */
package org.ralvoto.messages.acc.util;

import android.content.ContentValues;
import android.os.Message;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.NoticeResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class OccupantFetchTask implements Runnable {


    final OccupantLoader2 owner;
    final String occupantId;

    OccupantFetchTask(OccupantLoader2 owner, String occupantId) {
        this.owner = owner;
        this.occupantId = occupantId;
    }

    @Override
    public void run() {

        NoticeResult result = XmppUtils.findMucProfile(
                owner.context, occupantId);

        // A null result, and any result code other than OK, BADVER or NOBODY, ends in
        // MSG_NETWORK_ERROR.
        if (result != null && ResultCode.TYPE_OK == result.getResultCode()) {
            RalvotoUserProfile notice = result.getNotice();
            if (notice != null) {

                // Column mapping: the comment count goes to charm and the friend count to gift_id,
                // matching priority and rank on the in-memory object below.
                ContentValues values = new ContentValues();
                values.put("occupant_name", notice.getNickname());
                values.put("icon", notice.getAvatar());
                values.put("age", notice.getAge());
                values.put("mood", notice.getMood());
                values.put("characteristics", notice.getPaddedGenderCode());
                values.put("occupant32", occupantId);
                values.put("room_id", owner.roomId);
                values.put("charm", notice.getCommentCount());
                values.put("gift_id", notice.getFriendCount());
                owner.occupantInfo = notice;
                // Whether init2 loaded a stored occupant decides between updating the existing row
                // and inserting a new one. In the insert case a fresh RoomOccupant is created so
                // the setters below have a target.
                if (owner.occupant != null) {
                    MessageStore.getInstance(owner.context).updateOccupantByOccupantId(occupantId, values);
                } else {
                    owner.occupant = new RoomOccupant();
                    MessageStore.getInstance(owner.context).insertOccupant(values);
                }

                owner.occupant.setOccupantName(notice.getNickname());
                owner.occupant.setStatus(occupantId);
                owner.occupant.setIcon(notice.getAvatar());
                owner.occupant.setAge(notice.getAge());
                owner.occupant.setMood(notice.getMood());
                owner.occupant.setCharacteristics(notice.getPaddedGenderCode());
                owner.occupant.setRoomId(owner.roomId);
                owner.occupant.setPriority(notice.getCommentCount());
                owner.occupant.setRank(notice.getFriendCount());

                // Evicts this occupant from the contacts cache now that its stored data has
                // changed.
                ContactsCache.getInstance(owner.context).remove(occupantId);

                owner.handler.sendEmptyMessage(OccupantHandler.MSG_UI_UPDATE);

            } else {
                owner.handler.sendEmptyMessage(OccupantHandler.MSG_NO_INFO);
            }
        } else if (result != null && ResultCode.TYPE_BADVER == result.getResultCode()) {

            // The low-version text travels in msg.obj, which OccupantHandler shows as a toast.
            Message msg = owner.handler.obtainMessage();
            msg.what = OccupantHandler.MSG_SHOW_TOAST;
            msg.obj = owner.context.getResources().getString(R.string.em_toast_low_version);
            owner.handler.sendMessage(msg);

        } else if (result != null && ResultCode.TYPE_NOBODY == result.getResultCode()) {
            owner.handler.sendEmptyMessage(OccupantHandler.MSG_NO_INFO);
        } else {
            owner.handler.sendEmptyMessage(OccupantHandler.MSG_NETWORK_ERROR);
        }
        // 超时定时器清除
        owner.handler.removeMessages(OccupantHandler.MSG_FETCH_TIMEOUT);
    }
}
