/*
 * Copy action for the popup reached through EucLongClickListener. It copies a file URI for
 * textless messages on API level 11 or higher and the message text otherwise, then dismisses and
 * clears the item's popup.
 */
package org.ralvoto.messages.acc.view;

import android.os.Build;
import android.view.View;

final class PopupDismissClickListener
    implements View.OnClickListener
{

    PopupDismissClickListener(EucLongClickListener listener)
    {
        owner = listener;
    }

    public final void onClick(View view)
    {
        if (Build.VERSION.SDK_INT > 10 && owner.item.messageItem.text == null)
            owner.item.copyFileUri();
        else
            owner.item.copyMessageText();
        if (owner.item.popup != null)
        {
            owner.item.popup.dismiss();
            owner.item.popup = null;
        }
    }

    final EucLongClickListener owner;
}
