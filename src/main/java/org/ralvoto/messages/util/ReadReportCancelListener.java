/*
 * Handles cancellation of the read-report dialog: it runs the caller's callback, if any, and then
 * dismisses the dialog.
 */
package org.ralvoto.messages.util;

import android.content.DialogInterface;

final class ReadReportCancelListener implements DialogInterface.OnCancelListener
{
    final Runnable callback;
    
    ReadReportCancelListener(Runnable callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.callback != null)
        {
            this.callback.run();
        }

        dialog.dismiss();
    }
}
