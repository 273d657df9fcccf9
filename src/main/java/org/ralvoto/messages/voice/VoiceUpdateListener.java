/*
 * Callback for playback position updates and for restoreAudio's notification.
 */
package org.ralvoto.messages.voice;

public interface VoiceUpdateListener {

	abstract void voiceProgressUpdate(int currentTime);
	abstract void voiceupdate();
}
