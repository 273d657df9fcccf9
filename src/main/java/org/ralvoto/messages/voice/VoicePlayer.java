/*
 * Plays one audio file at a time through a single shared MediaPlayer, and switches sound to the
 * earpiece while something is near the proximity sensor. Each start saves the current audio mode
 * and speakerphone state, registers for sensor events and requests transient audio focus;
 * restoreAudio undoes all three and notifies the callback. setDataSource must come before
 * playback. startPlaybackAt only seeks, so sound starts only once setListener has installed the
 * seek-complete listener, which also schedules progress updates.
 */
package org.ralvoto.messages.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Timer;

public final class VoicePlayer implements SensorEventListener {

	private final Context context;  
	private final SensorManager sensorManager;
	private final AudioManager audioManager;
	private final Sensor proximitySensor;

	/**
	 * Captured at each start and reapplied by restoreAudio and by the sensor when nothing is near.
	 */
	private int savedMode;
	private boolean savedSpeakerphone;
	/**
	 * File path used by the start methods; when null or empty, start, stop and pause leave the
	 * player untouched.
	 */
	private String dataSource = null;
	private static VoicePlayer instance;

	final Timer timer = new Timer();  
	VoiceUpdateListener callback;  
	VoiceProgressTask progressTask = null;
	MediaPlayer player = new MediaPlayer();
 
	private VoicePlayer(Context context) {
		this.context = context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); 
	}

	//单例 不存在加载  存在不加载
	public static VoicePlayer getInstance(Context context) {
		// The first caller's context is kept for the life of the instance; release clears the
		// instance, so the next call builds a fresh player and timer.
		if (instance == null) {  
			instance = new VoicePlayer(context);
		}
		return instance;
	}

	public boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	public boolean isDataSource(String candidate) {
		return candidate != null && candidate.equals(this.dataSource);
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		timer.cancel();
		sensorManager.unregisterListener(this);
		instance = null;
	}

	public void setDataSource(String source) {
		this.dataSource = source;
	}

	public void startPlayback() {
		// State is saved before any mode change, so restoreAudio returns to the settings from
		// before this playback.
		this.savedMode = audioManager.getMode();
		this.savedSpeakerphone = audioManager.isSpeakerphoneOn();
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);  
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		// Start the playback.
		if (this.dataSource != null && this.dataSource.length() > 0) {
			try {
				// The player is stopped and reset before it takes the path; prepare loads
				// synchronously, so start plays at once.
				this.player.stop();
				this.player.reset();
				this.player.setDataSource(this.dataSource);
				this.player.prepare();
				this.player.start();
			} catch (Exception ey) {
				// On failure the player goes back to idle and the error is only printed, so no
				// exception reaches the caller.
				if (this.player != null) {
					this.player.stop();
					this.player.reset();
				}
				ey.printStackTrace();
			}
		}
	}

	public void startPlaybackAt(int location, Boolean resetMediaPlayer) {
		this.savedMode = audioManager.getMode();
		this.savedSpeakerphone = audioManager.isSpeakerphoneOn();
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);  
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		if (this.dataSource != null && this.dataSource.length() > 0) {			
			try {    
				// When resetMediaPlayer is false, the seek runs on the source already prepared;
				// location is in milliseconds.
				if (resetMediaPlayer) {
					this.player.stop();
					this.player.reset();    
					this.player.setDataSource(this.dataSource);   
					this.player.prepare();  
				}
				this.player.seekTo(location);
			} catch (Exception ey) {      
				if (this.player != null) {      
					this.player.stop();
					this.player.reset();    
				}       
				ey.printStackTrace();  
			}
		}
	}

	public void stopPlayback() {
		// Audio state is restored and the callback notified even when there is no data source.
		restoreAudio();
		// Stop the playback.
		if (this.dataSource != null && this.dataSource.length() > 0) {
			this.player.stop();
			this.player.reset();
		}
	}

	public void pausePlayback() {
		if (this.dataSource != null && this.dataSource.length() > 0) {
			this.player.pause();
		}
	}

	//安全的访问或操作player!!
	public void resetPlayer() {
		if (player != null) {
			player.stop();
			player.reset();
		}
	}

	public void setListener(VoiceUpdateListener namelyVeriableListener) {
		this.callback = namelyVeriableListener;
		if (this.player != null) {
			// Listeners are attached only to the current player; after release the callback is
			// stored but nothing is attached.
			this.player.setOnCompletionListener(new VoicePlaybackCompletionListener(this));
			this.player.setOnSeekCompleteListener(new VoiceSeekCompleteListener(this));
		}
	}

	public void restoreAudio() {
		sensorManager.unregisterListener(this);
		audioManager.abandonAudioFocus(null);
		audioManager.setMode(this.savedMode);
		audioManager.setSpeakerphoneOn(this.savedSpeakerphone);
		if (callback != null) {
			callback.voiceupdate();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {   

	}    

	public void onSensorChanged(SensorEvent event) {    

		float distance = event.values[0];    
		// A reading at or above the maximum range counts as far. Example: with a maximum of 5.0, a
		// reading of 0 switches to the earpiece in call mode, and 5.0 restores the saved settings.
		if (distance >= this.proximitySensor.getMaximumRange()) {    
			//恢复原来的模式
			audioManager.setMode(this.savedMode);  
			audioManager.setSpeakerphoneOn(this.savedSpeakerphone);
		} else {    
			//听筒模式
			// set mode to earphone
			audioManager.setSpeakerphoneOn(false);  
			audioManager.setMode(AudioManager.MODE_IN_CALL);  
		}       
	}   

    public int prepareAndGetDuration(String path) {
    	int duration = 0;
    	if (this.player != null ) {
    		// Returns 0 both when player is null and when loading fails; on failure the player is
    		// reset to idle and kept.
    		this.player.reset();
    		try {
    			// Replaces the player's loaded source while dataSource stays unchanged, so a later
    			// startPlayback loads its own path again; the duration is in milliseconds.
    			this.player.setDataSource(path);
    			this.player.prepare();
    			duration = this.player.getDuration();
    		} catch(Exception e) {
    			e.printStackTrace();
    			this.player.reset();
    		}
    	}
    	return duration;
    }
    
}
