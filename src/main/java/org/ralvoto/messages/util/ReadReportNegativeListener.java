/*
 * Handles the No button of the read-report dialog: it runs the caller's callback, if any, and then
 * dismisses the dialog.
 */
package org.ralvoto.messages.util;

import android.content.DialogInterface;

final class ReadReportNegativeListener implements DialogInterface.OnClickListener
{
    final Runnable callback;

    ReadReportNegativeListener(Runnable cb)
    {
        this.callback = cb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (this.callback != null)
        {
            this.callback.run();
        }

        dialog.dismiss();
    }
}
