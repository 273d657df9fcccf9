/*
 * Runs off the UI thread. It passes the item's message text, number and language to
 * TranslatorService and stores the result with setMessageTransInfo under recordId. It then sends a
 * what-4 message, with a Bundle holding recordId and text, to the item's itemCallback.
 */
package org.ralvoto.messages.acc.view;

import android.os.Bundle;
import android.os.Message;

import org.ralvoto.messages.xmpp.TranslatorService;

final class EucTranslateTask implements Runnable {
	final EucTranslateClickListener parent;

    EucTranslateTask(EucTranslateClickListener eucTranslateClickListener, long id)
    {
        parent = eucTranslateClickListener;
        // The id is captured on the UI thread when the user clicks, so the result is stored and
        // reported under the message that was clicked.
        recordId = id;
    }
    final long recordId;

    @Override
	public final void run()
    {
        String s = TranslatorService.getInstance().translateText(
        		parent.parent.item.messageItem.text, parent.number, parent.language
        );
        parent.parent.item.contactManager.setMessageTransInfo(recordId, s);
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putLong("recordId", recordId);
        bundle.putString("text", s);
        message.setData(bundle);
        parent.parent.item.itemCallback.sendMessage(message);
    }
}
