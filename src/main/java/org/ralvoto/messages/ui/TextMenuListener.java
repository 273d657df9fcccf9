package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;

/**
 * Resend dialog that decides whether a failed message goes out again as EMS or falls back to the
 * normal path.
 */
final class TextMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    TextMenuListener(ComposeMessageActivity composemessageactivity, MessageItem messageitem)
    {
        activity = composemessageactivity;
        msgItem = messageitem;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        boolean flag;
        flag = true;
        if (which == 1)
        {
            // Resend as EMS only when it is enabled and possible for this message
            flag = MessageUtils2.isEmessageEnabled(activity.appContext) && activity.checkEmessageReady() && activity.isRecentSentEms(msgItem) ? flag : false;
            if (DebugLog.enabled)
                activity.debugLog("showReSendDialog", (new StringBuilder()).append("is sms  shoudChange2Ems=").append(flag).toString());
            // An sms item always takes the plain load, even when the flag permits EMS.
            if ("sms".equals(msgItem.type))
            {
                activity.editMessageItem(msgItem);
            } else if (flag)
            {
                activity.reeditMessage(msgItem);
            } else
            {
                activity.editMessageFromUri(msgItem);
            }
            // The EMS path only rebinds the conversation, while the fallback prepares a resend and
            // shows an indeterminate progress view.
            if (flag)
            {
                activity.mWorkingMessage.setConversation(activity.conversation);
            } else
            {
                activity.mWorkingMessage.setConversation(activity.conversation);
                activity.sendMessageIfNeeded();
                activity.titleBar.initProgress();
                activity.titleBar.showProgress(false);
            }
            activity.resendMessage(msgItem);
        }
    }

    final ComposeMessageActivity activity;
    final MessageItem msgItem;
}
