package org.ralvoto.messages.ui;

import android.content.DialogInterface;
import android.text.SpannableString;

import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ems.PgpKeyLookup;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;

/**
 * Resend dialog for EMS text or image messages, with two actions that both delete the original
 * afterwards, from both stores.
 */
final class ResendMenuListener
    implements android.content.DialogInterface.OnClickListener
{

    ResendMenuListener(ComposeMessageActivity composemessageactivity, MessageItem messageitem)
    {
        activity = composemessageactivity;
        msgItem = messageitem;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        if (DebugLog.enabled)
            activity.debugLog("showReSendDialog", (new StringBuilder()).append("which=").append(which).append(" msgItem.mMsgId=").append(msgItem.id).append(" ems text or image").toString());
        if (which == 1)
        {
            // For sms, forcing SMS with setForceSms keeps content that PgpKeyLookup reports as not
            // EMS compatible from going out as EMS.
            if ("sms".equals(msgItem.type))
            {
                activity.editMessageItem(msgItem);
                if (!PgpKeyLookup.isPlainSmsAllowed(msgItem.mmsSubject, msgItem.body))
                    activity.mWorkingMessage.setForceSms(true, true);
            } else
            {
                activity.editMessageFromUri(msgItem);
            }
            // Unlike button 2, this path sends immediately rather than leaving the message in the
            // editor.
            activity.sendMessageIfNeeded();
            MessageStore messagestore1 = MessageStore.getInstance(activity.appContext);
            int messageId = (int)msgItem.id;
            // The original SMS is deleted after sending, in the phone's store too (or the sync brings
            // it back), and the id is narrowed to int as in the retry listener.
            deletePhoneCopy();
            // an MMS keeps the same id in the app store's own table: deleting it here would hit an SMS
            if ("sms".equals(msgItem.type))
                messagestore1.deleteMessage(messageId);
        } else if (which == 2)
        {
            // The message is left in the editor, with Send shown, for the user to send; an MMS
            // keeps its picture and goes out in its place.
            if (msgItem.mmsStatus == 2)
                activity.attachItemImage(msgItem);
            else if ("mms".equals(msgItem.type))
            {
                activity.editMessageFromUri(msgItem);
                activity.drawBottomPanel();
                PduBody slides = activity.mWorkingMessage.getSlideshow();
                SpannableString picture = slides != null && slides.size() > 0 && slides.getSlide(0).hasImage()
                        ? MessageUtils.buildImageSpan(activity, slides.getSlide(0).getImage().getUri()) : null;
                if (picture != null)
                    activity.messageEditor.getText().insert(0, picture);
            } else
            {
                activity.editMessageItem(msgItem);
                activity.drawBottomPanel();
            }
            activity.mWorkingMessage.setConversation(activity.conversation);
            activity.updateSendButtonState();
            MessageStore messagestore = MessageStore.getInstance(activity.appContext);
            int messageId = (int)msgItem.id;
            deletePhoneCopy();
            if ("sms".equals(msgItem.type))
                messagestore.deleteMessage(messageId);
        }
    }

    private void deletePhoneCopy()
    {
        if ("sms".equals(msgItem.type))
            SmsMmsManager.getInstance(activity.appContext).deleteSmsById(msgItem.id);
    }

    final ComposeMessageActivity activity;
    final MessageItem msgItem;
}
