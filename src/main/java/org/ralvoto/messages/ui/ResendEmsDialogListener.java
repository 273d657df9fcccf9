package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;

/**
 * Resend dialog that decides whether a failed message goes out again as EMS or falls back to the
 * normal path.
 */
final class ResendEmsDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    ResendEmsDialogListener(ComposeMessageActivity composemessageactivity, MessageItem messageitem)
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
            flag = MessageUtils2.isEmessageEnabled(activity.context) && activity.canSendEms() && ComposeMessageActivity.access$11500(activity, msgItem) ? flag : false;
            if (DebugLog.enabled)
                activity.logDebug("showReSendDialog", (new StringBuilder()).append("is sms  shoudChange2Ems=").append(flag).toString());
            // An sms item always takes the plain load, even when the flag permits EMS.
            if ("sms".equals(msgItem.type))
            {
                ComposeMessageActivity.access$10000(activity, msgItem);
            } else if (flag)
            {
                ComposeMessageActivity.access$11700(activity, msgItem);
            } else
            {
                ComposeMessageActivity.access$11200(activity, msgItem);
            }
            // The EMS path only rebinds the conversation, while the fallback prepares a resend and
            // shows an indeterminate progress view.
            if (flag)
            {
                activity.mWorkingMessage.setConversation(activity.getConversation());
            } else
            {
                activity.prepareResend();
                activity.progressView.initProgress();
                activity.progressView.showProgress(false);
            }
            ComposeMessageActivity.access$11900(activity, msgItem);
        }
    }

    final ComposeMessageActivity activity;
    final MessageItem msgItem;
}
