/*
 * Background task that sends one action and new body for a given comment through
 * XmppUtils.modifyAccComment. The request carries the current account id, email, accName, the
 * comment's occupant id and its numeric id. The outcome reaches the shared handler as a message.
 * TYPE_OK sends 100 with the new body under "newbody", TYPE_BADVER sends 102, and any other code
 * or a null result sends 101.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ConversationAction;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class ModifyCommentTask implements Runnable {

    final CommentListActivity activity;
    final Comment comment;
    final ConversationAction action;
    final String newBody;

    ModifyCommentTask(CommentListActivity activity, Comment comment, ConversationAction action,
                      String newBody) {
        this.activity = activity;
        this.comment = comment;
        this.action = action;
        this.newBody = newBody;
    }

    @Override
    public final void run() {
        MapResult result = XmppUtils.modifyAccComment(
                this.activity.context,
                AccountHelper.getAccountId(this.activity.context),
                MessageUtils2.getEmail(this.activity.context), this.activity.accName,
                this.comment.occupantId,
                Integer.parseInt(this.comment.commentId),
                this.action, this.newBody
        );
        if (result != null) {
            if (result.getResultCode() == ResultCode.TYPE_OK) {
                // A full Message with a Bundle is built because an empty message cannot carry the
                // new body to the handler.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("newbody", this.newBody);
                msg.what = 100;
                msg.setData(bundle);
                CommentListActivity.commentHandler.sendMessage(msg);
            } else if (ResultCode.TYPE_BADVER == result.getResultCode()) {
                CommentListActivity.commentHandler.sendEmptyMessage(102);
            } else {
                CommentListActivity.commentHandler.sendEmptyMessage(101);
            }
        } else {
            CommentListActivity.commentHandler.sendEmptyMessage(101);
        }
    }
}
