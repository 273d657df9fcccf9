/*
 * Translate action of the translate-and-copy popup. It starts a background TranslateRunnable for
 * the current text message and dismisses the popup, carrying the room and device languages that
 * PrivateLongClickListener picked.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

final class TranslateClickListener
    implements View.OnClickListener
{

    TranslateClickListener(PrivateLongClickListener longClickListener,String mucLanguage,String language)
    {
        longListener = longClickListener;
        this.mucLanguage = mucLanguage;
        this.language = language;
    }

    public final void onClick(View view)
    {
        // Messages without text skip translation but still close the popup.
        if (longListener.owner.messageItem.text != null) {
            // The message id is taken now so that the result can be matched to this message even
            // if the item is rebound before translation finishes.
            final long recordId = longListener.owner.messageItem.msgId;
            new Thread(new TranslateRunnable(this, recordId)).start();
        }
        if (longListener.owner.popupWindow != null)
        {
            longListener.owner.popupWindow.dismiss();
            longListener.owner.popupWindow = null;
        }
    }

    final PrivateLongClickListener longListener;
    final String language;
    final String mucLanguage;
}
