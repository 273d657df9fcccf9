/*
 * Stops the owning AudioAttachmentView's audio once the MediaPlayer reports that playback has
 * reached its end.
 */
package org.ralvoto.messages.ui;

import android.media.MediaPlayer;

final class AudioCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final AudioAttachmentView attachmentView;

  AudioCompletionListener(AudioAttachmentView attachmentView)
  {
    this.attachmentView = attachmentView;
  }

  @Override
  public final void onCompletion(MediaPlayer paramMediaPlayer) {
    this.attachmentView.stopAudio();
  }
}
