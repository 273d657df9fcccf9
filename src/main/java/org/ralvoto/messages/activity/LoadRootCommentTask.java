/*
 * Background task that fetches the root comment through XmppUtils. On a TYPE_OK result it parses
 * the JSON message into the activity's occupant id, body and creation time, then calls
 * loadNickname. It classifies the body into revelationType and sends message 4 to the shared
 * handler. A null result, any other result code or a JSON error sends nothing.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class LoadRootCommentTask implements Runnable {

    final CommentListActivity activity;

    LoadRootCommentTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TypedResult result = XmppUtils.getAccountRootComment(
                this.activity, this.activity.userId, this.activity.accName, this.activity.rootCommentId + ""
        );
        if (result != null) {
            if (result.getResultCode() == ResultCode.TYPE_OK) {
                String commentJson = result.getMessage();
                DebugLog.log("dev", "-----------rootComment:" + commentJson);
                try {
                    // getString throws on a missing key; fields assigned before that key stay set,
                    // and loadNickname and message 4 are skipped.
                    JSONObject obj = new JSONObject(commentJson);
                    this.activity.rootCommentOccupantId = obj.getString("occupant_id");
                    this.activity.revelationBody = obj.getString("comment_body");
                    this.activity.createTime = obj.getString("create_time");
                    String comment_action = obj.getString("comment_action");
                    this.activity.loadNickname();

                    // The geo check comes first, so it wins over the action flag. Example:
                    // comment_action "17" (0x11) with a plain body gives 11, and with a geo body
                    // 12; "2" with a plain body gives 13.
                    if (GeoLocator.isGeoUri(this.activity.revelationBody)) {
                        this.activity.revelationType = 12;
                    } else if ((Integer.parseInt(comment_action) & 0x10) != 0) {
                        this.activity.revelationType = 11;
                    } else {
                        this.activity.revelationType = 13;
                    }
                    CommentListActivity.commentHandler.sendEmptyMessage(4);
                } catch (JSONException e) {
                }
            }
        }
    }
}
