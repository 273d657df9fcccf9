/*
 * Copy action of the translate-and-copy popup that PrivateLongClickListener builds. It copies the
 * message, then dismisses and clears the owner's popupWindow.
 */
package org.ralvoto.messages.acc.view;

import android.os.Build;
import android.view.View;

final class CopyCancelListener
    implements android.view.View.OnClickListener
{

    CopyCancelListener(PrivateLongClickListener longClickListener)
    {
        longListener = longClickListener;
    }

    public final void onClick(View view)
    {
        // On API level 11 and above, a message with no text is copied as a file URI; below that
        // level, or when text exists, copyText runs.
        if (Build.VERSION.SDK_INT > 10 && longListener.owner.messageItem.text == null)
            longListener.owner.copyFileUri();
        else
            longListener.owner.copyText();
        if (longListener.owner.popupWindow != null)
        {
            longListener.owner.popupWindow.dismiss();
            // Clearing the field lets the next long press build a fresh popup and makes a repeated
            // click skip the dismiss.
            longListener.owner.popupWindow = null;
        }
    }

    final PrivateLongClickListener longListener;
}
