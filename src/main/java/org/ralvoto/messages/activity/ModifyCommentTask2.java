/*
 * Background task that sends an action and new body for the root comment through
 * XmppUtils.modifyAccComment. The root comment is identified by the activity's
 * rootCommentOccupantId and rootCommentId, together with the account id, email and accName.
 * Results reach the shared handler as messages. TYPE_OK sends 103 with the new body under
 * "newbody", TYPE_BADVER sends 105, and other codes or a null result send 104.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ConversationAction;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class ModifyCommentTask2 implements Runnable {

    final CommentListActivity activity;
    final ConversationAction action;
    final String newBody;

    ModifyCommentTask2(CommentListActivity activity, ConversationAction action, String newBody) {
        this.activity = activity;
        this.action = action;
        this.newBody = newBody;
    }

    @Override
    public final void run() {
        MapResult result = XmppUtils.modifyAccComment(
                this.activity.context,
                AccountHelper.getAccountId(this.activity.context),
                MessageUtils2.getEmail(this.activity.context), this.activity.accName,
                this.activity.rootCommentOccupantId, this.activity.rootCommentId,
                this.action, this.newBody
        );
        if (result != null) {
            if (result.getResultCode() == ResultCode.TYPE_OK) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("newbody", this.newBody);
                msg.what = 103;
                msg.setData(bundle);
                CommentListActivity.commentHandler.sendMessage(msg);
            } else if (ResultCode.TYPE_BADVER == result.getResultCode()) {
                CommentListActivity.commentHandler.sendEmptyMessage(105);
            } else {
                CommentListActivity.commentHandler.sendEmptyMessage(104);
            }
        } else {
            CommentListActivity.commentHandler.sendEmptyMessage(104);
        }
    }
}
