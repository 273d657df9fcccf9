/*
 * Receives the download service's progress broadcasts and mirrors them on FilesDownloadActivity.
 * Only the action string checked here is handled, and only when the broadcast's file_digest equals
 * the activity's cloud file digest; the int extra tag then selects the step. Most steps write
 * either the file's expected path or "unKnown" into HomeSettings under its access URL, which
 * DownloadButtonClickListener reads. The completion steps also tag the pause button "open".
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneDialogUtil;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages7.R;

final class DownloadProgressReceiver
        extends BroadcastReceiver {
    final FilesDownloadActivity activity;
    /**
     * Total size from the latest tag 0 or tag 1 broadcast. It is zero until one arrives, and the
     * percent step treats zero as 0%.
     */
    private long lastFileSize;

    DownloadProgressReceiver(FilesDownloadActivity filesdownloadactivity) {
        super();
        lastFileSize = 0L;
        activity = filesdownloadactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("org.ralvoto.messages.cloud_down_loader_ACTION".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String digest = bundle.getString("file_digest");
            int tag = bundle.getInt("tag");

            // Broadcasts whose digest differs from this screen's file are ignored entirely.
            if (activity.cloudFile.digest.equals(digest)) {
                if (tag == 0) {
                    // Tag 0 stores the expected download path immediately and scales the progress
                    // bar to 0..100.
                    HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(activity.cloudFile.fileName)) + "/" + activity.cloudFile.fileName);

                    lastFileSize = bundle.getLong("fileSize");
                    activity.progressBar.setMax(100);
                } else {
                    if (tag == 1) {
                        lastFileSize = bundle.getLong("fileSize");
                        activity.progressBar.setMax(100);
                        long l = bundle.getLong("process");
                        // Percent done: 512 of 2048 bytes gives 25. A zero fileSize gives 0.
                        int i = lastFileSize != 0L ? (int) (l * 100L / lastFileSize) : 0;
                        // Only a positive percentage updates the bar and label, so zero progress
                        // or a zero size leaves the previous display in place.
                        if (i + 0 > 0) {
                            activity.progressBar.setProgress(i);
                            activity.progressView.setText((new StringBuilder()).append(i).append("%").toString());
                        }
                    } else if (tag == 11) {
                        // this state needs no UI update
                    } else if (tag == 3) {
                        if (activity.cloudFile.digest.equals(digest)) {
                            // Tag 3 completes the download and stores the default path. A voice
                            // file switches the button to play, and the bar's max becomes the
                            // value from prepareAndGetDuration with progress 0. Any other file
                            // switches the button to open and hides the bar.
                            String mimeType = MessageUtils.getMimeType(activity.cloudFile.fileName);
                            String defaultPath = MessageUtils.getRalvotoDirectory(mimeType) + "/" + activity.cloudFile.fileName;
                            HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, defaultPath);
                            if (activity.isVoice) {
                                activity.playing = false;
                                activity.pauseButton.setEnabled(true);
                                activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_play));
                                VoicePlayer voicePlayer = VoicePlayer.getInstance(activity);
                                int duration = voicePlayer.prepareAndGetDuration(defaultPath);
                                activity.progressBar.setMax(duration);
                                activity.progressBar.setProgress(0);
                            } else {
                                activity.pauseButton.setEnabled(true);
                                activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_mms_open));
                                activity.progressBar.setVisibility(View.GONE);
                            }
                            activity.progressView.setVisibility(View.GONE);
                            // For non-voice files, DownloadButtonClickListener treats a tagged
                            // button as a request to open the file.
                            activity.pauseButton.setTag("open");
                            activity.cancelButton.setVisibility(View.GONE);

                        }
                    } else if (tag == 4) {
                        // Tag 4 resets the path to "unKnown", re-enables the button with the
                        // continue label and shows a long toast.
                        HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
                        activity.pauseButton.setEnabled(true);
                        Toast.makeText(activity.context, activity.context.getResources().getString(R.string.eag_failure_download), 1).show();

                        activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_continue_download));
                    } else if (tag == 5) {
                        // Tag 5 shows only a long toast and the continue label; the stored path
                        // and the button's enabled state are not touched here.
                        Toast.makeText(activity.context, activity.context.getResources().getString(R.string.promot_download_error_msg), 1).show();
                        activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_continue_download));
                    } else if (tag == 6) {
                        if (activity.cloudFile.digest.equals(digest)) {
                            // Tag 6 resets the path to "unKnown" but still puts the screen in open
                            // mode, hiding the cancel button and both progress views.
                            HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
                            activity.pauseButton.setEnabled(true);
                            activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_mms_open));
                            activity.pauseButton.setTag("open");
                            activity.cancelButton.setVisibility(View.GONE);
                            activity.progressView.setVisibility(View.GONE);
                            activity.progressBar.setVisibility(View.GONE);
                        }
                    } else if (tag == 7) {
                        HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
                        // Tag 7 shows a tips dialog whose button finishes the activity through
                        // BadRequestDismissListener.
                        IPhoneDialogUtil.showTipsDialog(activity.context, R.string.em_offline_files, R.string.em_bad_download_request, new BadRequestDismissListener(this));

                        activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_continue_download));

                    } else if (tag == 8) {
                        HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
                        // Tag 8 clears the stored path and leaves the UI to showNoSecretKeyError.
                        activity.showNoSecretKeyError();
                    } else if ((tag == 10) || (tag == 9)) {
                        HomeSettings.putString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
                        // Tags 9 and 10 both show the file-deleted dialog, whose button finishes
                        // the activity through FileDeletedDismissListener.
                        IPhoneDialogUtil.showTipsDialog(activity.context, R.string.em_offline_files, R.string.em_file_has_deleted, new FileDeletedDismissListener(this));
                        activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_continue_download));

                    }
                }
            }
        }
    }
}
