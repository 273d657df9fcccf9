/*
 * Delayed task posted by CancelDownloadDialogListener after a cancel. It zeroes the progress label
 * and bar, shows the continue-download label and sets busy to true. The next main-button click
 * then flips busy to false and starts the service with code 0.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages7.R;

final class ResetDownloadUiRunnable implements Runnable
{

    ResetDownloadUiRunnable(CancelDownloadDialogListener canceldownloaddialoglistener)
    {
        listener = canceldownloaddialoglistener;
    }

    @Override
    public final void run()
    {
        listener.activity.progressView.setText("0%");
        listener.activity.progressBar.setProgress(0);
        listener.activity.pauseButton.setText(listener.activity.getResources().getString(R.string.em_continue_download));
        listener.activity.busy = true;
    }

    final CancelDownloadDialogListener listener;
}
