/*
 * Posts a comment through XmppUtils.vgPresentGift on a worker thread, using the account, occupant
 * and reply fields held on CommentListActivity. The outcome goes to the static commentHandler. On
 * success it also raises the occupant's stored score, sets a new-comment flag, reloads the
 * comments, clears the input and sends message 5. A bad version sends 7, and any other result,
 * including null, sends 6.
 */
package org.ralvoto.messages.activity;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class SendCommentRunnable
  implements Runnable
{
  final CommentListActivity activity;
  final String comment;

  SendCommentRunnable(final CommentListActivity activity, final String str)
  {
    this.activity = activity;
    this.comment = str;
  }

  @Override
  public final void run()
  {
    MapResult localMapResult = XmppUtils.vgPresentGift(activity, AccountHelper.getClientId(activity), MessageUtils2.getEmail(activity), activity.occupantMd5Id, activity.accName, activity.rootCommentId, activity.replyTargetId, activity.actionType, comment);
    if (localMapResult != null)
    {
      if (localMapResult.getResultCode() == ResultCode.TYPE_OK)
      {
        int i = MessageStore.getInstance(activity.context).getOccupantFlag(activity.occupantMd5Id);
        // Adds 1 to the value read when that value is above 10000, and adds 5 otherwise: 10001
        // becomes 10002, and 40 becomes 45.
        MessageStore.getInstance(activity.context).setOccupantScore(activity.occupantMd5Id, (i > 10000 ? 1 : 5) + i);
        MessageStatusWriter.writeBoolean(activity.context, "RALVOTO_HAS_NEW_COMMENT", true);
        activity.loadComments();
        CommentListActivity.setInputText(activity, "");
        CommentListActivity.commentHandler.sendEmptyMessage(5);
        org.ralvoto.messages.util.DebugLog.debug("abc", "---------------send comment sucess");
        return;
      }
      if (localMapResult.getResultCode() == ResultCode.TYPE_BADVER)
      {
        CommentListActivity.commentHandler.sendEmptyMessage(7);
        return;
      }
      // Any result code other than OK or BADVER is reported as message 6, the same as a null
      // result below.
      CommentListActivity.commentHandler.sendEmptyMessage(6);
      org.ralvoto.messages.util.DebugLog.debug("abc", "---------------send comment error");
      return;
    }
    CommentListActivity.commentHandler.sendEmptyMessage(6);
    org.ralvoto.messages.util.DebugLog.debug("abc", "---------------send comment error");
  }
}
