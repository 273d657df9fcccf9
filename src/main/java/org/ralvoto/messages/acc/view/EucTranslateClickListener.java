/*
 * Handles the Translate entry of the long-press popup. When the message has text, it starts
 * EucTranslateTask on a new thread with the message id, then dismisses and clears the popup. As
 * EucLongClickListener passes them, number holds the room language and language holds the device
 * language.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

final class EucTranslateClickListener implements View.OnClickListener{
	final EucLongClickListener parent;
	final String number;
	final String language;

	EucTranslateClickListener(EucLongClickListener eucLongClickListener, String s, String s1) {
		parent = eucLongClickListener;
		number = s;
		language = s1;
	}

	@Override
	public final void onClick(View view)
    {
        if(parent.item.messageItem.text != null)
        {
            long l = parent.item.messageItem.msgId;
            (new Thread(new EucTranslateTask(this, l))).start();
        }
        if(parent.item.popup != null)
        {
        	parent.item.popup.dismiss();
        	parent.item.popup = null;
        }
    }
}
