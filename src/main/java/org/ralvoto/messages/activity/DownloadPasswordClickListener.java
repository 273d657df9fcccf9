package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

import org.ralvoto.messages7.R;

final class DownloadPasswordClickListener
    implements android.view.View.OnClickListener
{

    DownloadPasswordClickListener(FilesDownloadActivity filesdownloadactivity, EditText edittext)
    {
        activity = filesdownloadactivity;
        input = edittext;
        
    }

    @Override
    public final void onClick(View view)
    {
        activity.cloudFile.accessPasswd = input.getText().toString().trim();
        activity.startDownloadService(0);
        activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_pause_download));
        
    }

    final FilesDownloadActivity activity;
    final EditText input;
    
}
