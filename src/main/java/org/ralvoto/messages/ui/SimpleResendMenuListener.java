package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.provider.MessageStore;

/**
 * Handles the resend dialog: button 1 loads the failed message back into the editor and removes
 * the original.
 */
final class SimpleResendMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    SimpleResendMenuListener(ComposeMessageActivity composemessageactivity, MessageItem messageitem)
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
                activity.attachItemImage(msgItem);
            else
            {
                activity.editMessageItem(msgItem);
                activity.drawBottomPanel();
            }
            activity.mWorkingMessage.setConversation(activity.conversation);
            activity.updateSendButtonState();
            MessageStore messagestore = MessageStore.getInstance(activity.appContext);
            int messageId = (int)msgItem.id;
            // The id is narrowed to int, so ids above Integer.MAX_VALUE wrap before the delete.
            messagestore.deleteMessage(messageId);
        }
    }

    final ComposeMessageActivity activity;
    final MessageItem msgItem;
}
