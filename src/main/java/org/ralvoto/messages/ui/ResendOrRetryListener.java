package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.provider.MessageStore;

/**
 * Handles the resend dialog: button 1 loads the failed message back into the editor and removes
 * the original.
 */
final class ResendOrRetryListener
    implements android.content.DialogInterface.OnClickListener
{

    ResendOrRetryListener(ComposeMessageActivity composemessageactivity, MessageItem messageitem)
    {
        activity = composemessageactivity;
        msgItem = messageitem;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        if (which == 1)
        {
            // An mmsStatus of 2 takes the other load path, and every other value is treated as the
            // plain path.
            if (msgItem.mmsStatus == 2)
                ComposeMessageActivity.access$10800(activity, msgItem);
            else
                ComposeMessageActivity.access$10000(activity, msgItem);
            activity.mWorkingMessage.setConversation(activity.getConversation());
            MessageStore messagestore = MessageStore.getInstance(activity.context);
            int messageId = (int)msgItem.id;
            // The id is narrowed to int, so ids above Integer.MAX_VALUE wrap before the delete.
            messagestore.deleteMessage(messageId);
        }
    }

    final ComposeMessageActivity activity;
    final MessageItem msgItem;
}
