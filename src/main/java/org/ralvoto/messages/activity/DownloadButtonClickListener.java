/*
 * Click handler for the main button on the download screen. For a voice file it pauses or starts
 * playback of the path stored for the access URL, then flips the playing flag. For other files, a
 * button carrying a tag opens the finished file. Without a tag, the click flips busy and starts
 * the download service with code 1 or 0, relabelling the button. DownloadProgressReceiver sets the
 * tag and the stored path when the download completes.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages7.R;

final class DownloadButtonClickListener implements View.OnClickListener {
    final FilesDownloadActivity activity;

    DownloadButtonClickListener(FilesDownloadActivity filesdownloadactivity) {
        activity = filesdownloadactivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isVoice) {
            String voicePath = HomeSettings.getString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
            activity.voicePlayer = VoicePlayer.getInstance(activity);
            // The label is chosen from the state before this click, because playing is flipped
            // only at the end; a click while playing therefore shows the resume label.
            if (activity.playing) {
                activity.pauseButton.setText(activity.context.getResources()
                        .getString(R.string.em_resume));
            } else {
                activity.pauseButton.setText(activity.context.getResources()
                        .getString(R.string.em_pause));
            }
            // Playback is paused only when the player is busy with this same file; playback of
            // another source is left running.
            if (activity.voicePlayer.isPlaying()) {
                if (activity.voicePlayer.isDataSource(voicePath)) {
                    // Toggle pause
                    activity.voicePlayer.pausePlayback();
                }
            } else {
                // The activity is registered as the listener before the data source is set and
                // playback starts.
                activity.voicePlayer.setListener(activity);
                activity.voicePlayer.setDataSource(voicePath);

                if (activity.ready) {
                    FilesDownloadActivity.clearReady(activity);
                    activity.voicePlayer.startPlaybackAt(activity.playPosition, true);

                } else {
                    activity.voicePlayer.startPlaybackAt(activity.playPosition, false);

                }
            }
            activity.playing = !activity.playing;
        } else {
            // busy is flipped before it is read below. A click while busy was false makes it true,
            // sends code 1 and shows the continue label. A click while busy was true makes it
            // false, sends code 0 and shows the pause label.
            activity.busy = !activity.busy;

            // DownloadProgressReceiver sets the tag to "open" on completion, so a tagged button
            // opens the file instead of controlling the download.
            if (activity.pauseButton.getTag() != null) {
                String mimeType = MessageUtils.getMimeType(activity.cloudFile.fileName);
                // The fallback path is the directory from MessageUtils.getRalvotoDirectory for the
                // name's MIME type, followed by the file name. This is the same path the receiver
                // stores on completion.
                String defaultPath = MessageUtils.getRalvotoDirectory(mimeType) + "/"
                        + activity.cloudFile.fileName;
                String decryptPath = HomeSettings.getString2(activity.context, activity.cloudFile.accessUrl, "unKnown");
                // The stored path is never null; it may be "unKnown", and then defaultPath is
                // used.
                if (decryptPath != null && !"unKnown".equals(decryptPath)) {
                    activity.openFile(activity.context, decryptPath);
                } else if (defaultPath != null) {
                    activity.openFile(activity.context, defaultPath);
                }
            } else {
                if (activity.busy) {
                    activity.startDownloadService(1);
                    activity.pauseButton.setText(activity.getResources().getString(R.string.em_continue_download));

                } else {
                    activity.startDownloadService(0);
                    activity.pauseButton.setText(activity.context.getResources().getString(R.string.em_pause_download));

                }
            }
        }
    }
}
