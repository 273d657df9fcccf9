/*
 * Click handler that re-enables the download screen's pause button and relabels it with the open
 * string, without setting its tag or starting anything.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages7.R;

final class EnableOpenClickListener implements View.OnClickListener {
    final FilesDownloadActivity activity;

    EnableOpenClickListener(FilesDownloadActivity filesdownloadactivity) {
        activity = filesdownloadactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.pauseButton.setEnabled(true);
        activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_mms_open));
    }
}
