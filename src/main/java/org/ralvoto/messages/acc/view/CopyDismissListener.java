/*
 * Copy action of the single-button bottom dialog that PrivateLongClickListener shows when
 * translation is not offered. After copying, it dismisses and clears the owner's bottomDialog.
 */
package org.ralvoto.messages.acc.view;

import android.os.Build;
import android.view.View;

final class CopyDismissListener
    implements android.view.View.OnClickListener
{

    CopyDismissListener(PrivateLongClickListener longClickListener)
    {
        longListener = longClickListener;
    }

    public final void onClick(View view)
    {
        // Null text on API level 11 or higher copies the file URI; every other case copies the
        // text.
        if (Build.VERSION.SDK_INT > 10 && longListener.owner.messageItem.text == null)
            longListener.owner.copyFileUri();
        else
            longListener.owner.copyText();
        if (longListener.owner.bottomDialog != null)
        {
            longListener.owner.bottomDialog.dismiss();
            // A null field tells later clicks that there is no dialog left to dismiss.
            longListener.owner.bottomDialog = null;
        }
    }

    final PrivateLongClickListener longListener;
}
