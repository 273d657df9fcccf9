package org.ralvoto.messages.account;

import android.content.ContentValues;
import android.os.Message;
import android.view.View;

import java.util.HashMap;

import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Runnable that fetches an account's extra details, stores them on the chat room row and posts the
 * icon key to the activity's handler.
 */
final class AccDetailsUpdater implements Runnable {

    @Override
    public final void run() {

        try {
            // get the extra details
            MapResult result = XmppUtils.getAccountExtInfo(activity.context,
                    activity.currentUserId, XmppUtils.getUsername(accountId));

            // Any other result code leaves the stored row and the view untouched.
            if (ResultCode.TYPE_OK == result.getResultCode()) {

                String newColorKey = result.getMessage();
                HashMap<String, String> details = result.getMap();
                String lastStatus = details.get("xmpp_acc_desc");
                String userCounts = details.get("xmpp_acc_usercounts");

                // save the icon and the account details
                ContentValues cv = new ContentValues();
                cv.put("icon", newColorKey);
                cv.put("subject", lastStatus);
                cv.put("visit_count", userCounts);

                // The row is updated before the UI message is sent, so the handler always sees
                // stored data.
                MessageStore.getInstance(activity.context).updateChatRoom(rowId, cv);

                // send to UI thread for updating
                Message msg = activity.handler.obtainMessage(20);
                AccInfoPayload payload = new AccInfoPayload(activity);
                payload.view = view;
                payload.iconUrl = newColorKey;
                msg.obj = payload;
                activity.handler.sendMessage(msg);

            }
        } catch (Exception e) {
            // Errors are only logged, so a failed lookup never reaches the UI thread.
            e.printStackTrace();
        }
    }

    final AccPersonalActivity activity;
    final String accountId;
    final long rowId;
    final View view;

    AccDetailsUpdater(AccPersonalActivity a, String acc, long rowId, View view) {
        this.activity = a;
        this.accountId = acc;
        this.rowId = rowId;
        this.view = view;
    }

}
