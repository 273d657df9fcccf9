/*
 * Sends one prepared text as an SMS on a worker thread started by PgpKeyLookup.sendText. run
 * resolves a thread id for the recipient and may append an emoji link. It then treats the first
 * character as a flag: one flag appends a privacy link, another keeps the flag, re-encrypts the
 * rest and appends the link. The result goes to SmsMessageSender, and send failures are only
 * logged.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.transaction.MessageSender;
import org.ralvoto.messages.transaction.SmsMessageSender;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.XmppUtils;

final class SmsSendTask implements Runnable {
    

    final String recipient;
    
    final Context context;
    
    final String text;
    
    final long threadId;
    
    SmsSendTask(String recipient, Context context, String text, long threadId) {
        this.recipient = recipient;
        this.context = context;
        this.text = text;
        this.threadId = threadId;
    }
    
    @Override
    public final void run() {
        
        String recipient = this.recipient;
        // This resolved id, not the threadId field, is passed to sendMessage; the field only
        // appears in the debug log.
        long orgThreadId = PgpKeyLookup.resolveContactId(context, recipient);

        if (DebugLog.ENABLED) PgpKeyLookup.logDebug("sendSms", "1 sendText=" + text  + " receipent=" + recipient);
        
        String[] dests = new String[]{recipient};
        
        if (DebugLog.ENABLED) PgpKeyLookup.logDebug("sendSms", "2 orgThreadId=" + orgThreadId + " sendText=" + text  + " receipent=" + recipient + " threadId=" + threadId);
        
        String textToSend = text;
        
        // The setting defaults to true, so an emoji link is appended unless the user turned it
        // off.
        if (EmojiManager.getInstance().containsEmoji(textToSend) && HomeSettings.getBoolean2(context, "emoji_alter_key", true)) {
            textToSend = MessageUtils.appendEmojiSpreadLink(context, textToSend);
        }
        
        // A null or empty text skips flag handling and goes to the sender unchanged.
        if (textToSend != null && textToSend.length() > 0) {
            
            char c = textToSend.charAt(0);
            
            if (MessageStore.isOptionTwo(c)) {
                textToSend = MessageUtils.appendPrivacySpreadLink(context, textToSend);
            }
            else if (MessageStore.isOptionEight(c)) {
                // the flag character stays in front of the encrypted rest
                String encryptEnd = XmppUtils.encryptWithDefaultKey(textToSend.substring(1));
                // For a text made of c followed by "hello", only "hello" is encrypted, and c is
                // put back in front of the result.
                textToSend = c + MessageUtils.appendPrivacySpreadLink(context, encryptEnd);
            }
        }
        
        MessageSender message = new SmsMessageSender(context, dests, textToSend, 0L);
        
        try {
            // Exceptions are caught here, so the caller is never told about a failed send; the
            // failure is logged only when debug logging is on.
            message.sendMessage(orgThreadId);

        } catch (Exception e) {
            if (DebugLog.ENABLED) PgpKeyLookup.logDebug("sendSms", "Failed to send SMS message, threadId=" + orgThreadId);
        }
    }
}
