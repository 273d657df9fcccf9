/*
 * Sends one delete, shield, top or untop request for a comment on a worker thread. It reports the
 * outcome to the fragment's handler as a message code, and on success the new body goes in the
 * data bundle under "newbody".
 */
package org.ralvoto.messages.acc.chat;

import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ConversationAction;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

import mobi.ralvoto.common.account.AccountHelper;

final class ModifyTask implements Runnable {

	private final RevelationFragment fragment;
	private final Comment comment;
	private final ConversationAction action;
	private final String newBody;

	ModifyTask(final RevelationFragment fm, final Comment c, final ConversationAction a, final String b) {
		fragment = fm;
		comment = c;
		action = a;
		newBody = b;
	}

	@Override
	public final void run() {
		// commentId must parse as an int, or parseInt throws on this worker thread and no message
		// is sent.
		final MapResult mapResult = XmppUtils.modifyAccComment(fragment.context,
				AccountHelper.getAccountToken(fragment.context), MessageUtils2.getEmail(fragment.context),
				fragment.accName, comment.occupantId, Integer.parseInt(comment.commentId), action, newBody);
		if (mapResult != null) {
			if (mapResult.getResultCode() == ResultCode.TYPE_OK) {
				final Message msg = new Message();
				final Bundle bd = new Bundle();
				bd.putString("newbody", newBody);
				// DELETE and SHIELD share code 107. An action other than the four checked here
				// leaves what at 0.
				if (action == ConversationAction.DELETE || action == ConversationAction.SHIELD) {
					msg.what = 107;
				} else if (action == ConversationAction.TOP) {
					msg.what = 110;
				} else if (action == ConversationAction.UNTOP) {
					msg.what = 111;
				}
				msg.setData(bd);
				fragment.handler.sendMessage(msg);
			} else {
				// A TYPE_BADVER result gets its own code 109, while every other failure, and a
				// null result, get 108.
				if (ResultCode.TYPE_BADVER == mapResult.getResultCode()) {
					fragment.handler.sendEmptyMessage(109);
				} else {
					fragment.handler.sendEmptyMessage(108);
				}
			}
		} else {
			fragment.handler.sendEmptyMessage(108);
		}
	}

}
