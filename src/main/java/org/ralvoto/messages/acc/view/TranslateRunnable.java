/*
 * Runs a translation on a worker thread and hands back the result. It passes the item's text, the
 * room language and then the device language to TranslatorService. It stores the result under the
 * record id in accManager, then sends a what 4 Message with recordId and text to the owner's
 * dataListener for display.
 */
package org.ralvoto.messages.acc.view;

import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.xmpp.TranslatorService;

final class TranslateRunnable
    implements Runnable
{

    TranslateRunnable(TranslateClickListener translateClickListener, final long recordId)
    {
        clickListener = translateClickListener;
        this.recordId = recordId;
    }

    public final void run()
    {
        String content = TranslatorService.getInstance().translateText(clickListener.longListener.owner.messageItem.text, clickListener.mucLanguage, clickListener.language);
        clickListener.longListener.owner.accManager.setThreadMessageTransInfo(recordId, content);
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putLong("recordId", recordId);
        bundle.putString("text", content);
        message.setData(bundle);
        // Sending through a Handler moves the view update onto that handler's thread, since this
        // code runs off the UI thread.
        clickListener.longListener.owner.dataListener.sendMessage(message);
    }

    final TranslateClickListener clickListener;
    private final long recordId;

}
