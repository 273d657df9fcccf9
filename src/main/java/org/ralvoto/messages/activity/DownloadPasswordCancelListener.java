package org.ralvoto.messages.activity;

import android.view.View;

final class DownloadPasswordCancelListener
    implements android.view.View.OnClickListener
{

    DownloadPasswordCancelListener(FilesDownloadActivity filesdownloadactivity)
    {
        activity = filesdownloadactivity;
        
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
       
    }

    final FilesDownloadActivity activity;
    
}
