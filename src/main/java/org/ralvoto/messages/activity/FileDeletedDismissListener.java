/*
 * Click handler for the file-deleted tips dialog that DownloadProgressReceiver shows; pressing the
 * button finishes the download activity through the receiver's activity reference.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class FileDeletedDismissListener
    implements android.view.View.OnClickListener
{

    FileDeletedDismissListener(DownloadProgressReceiver downloadprogressreceiver)
    {
        receiver = downloadprogressreceiver;
      
    }

    @Override
    public final void onClick(View view)
    {
        receiver.activity.finish();
       
    }

    final DownloadProgressReceiver receiver;
}
