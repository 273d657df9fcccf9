/*
 * Handles the Yes button of the read-report dialog. It holds the map from m_id to sender built by
 * sendReadReports, runs the caller's callback if there is one, and then dismisses the dialog.
 */
package org.ralvoto.messages.util;

import android.content.DialogInterface;

import java.util.Map;

final class ReadReportPositiveListener implements DialogInterface.OnClickListener
{
    final Map pending;
    final Runnable callback;
    
    ReadReportPositiveListener(Map map, Runnable cb)
    {
        super();
        this.pending = map;
        this.callback = cb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        for (Object entry : this.pending.entrySet()) 
        {
        }
        if (this.callback != null) 
        {
            this.callback.run();
        }
        dialog.dismiss();
    }

}
