package org.ralvoto.messages.activity;

import android.view.View;

final class CloseActivityClickListener
    implements android.view.View.OnClickListener
{

    CloseActivityClickListener(FilesDownloadActivity filesdownloadactivity)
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
