package org.ralvoto.messages.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.ralvoto.messages.model.MediaInfo;
import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.model.SlideModel;

/**
 * Shows every slide of a multimedia message one below the other: pictures and videos (a tap
 * opens their viewer), texts, and the sound of the slideshow under a media controller.
 */
public class SlideView extends LinearLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "SlideView";

    MediaController controller;
    MediaPlayer mediaPlayer;
    boolean prepared;
    int seekPosition;
    boolean startWhenPrepared;
    boolean stopWhenPrepared;

    private final LinearLayout content;
    private final TextView audioInfo;
    private final View.OnClickListener mediaClickListener;
    private String audioName;

    public SlideView(Context context, View.OnClickListener mediaClickListener) {
        super(context);
        this.mediaClickListener = mediaClickListener;
        setOrientation(VERTICAL);

        this.audioInfo = new TextView(context);
        this.audioInfo.setVisibility(View.GONE);
        this.audioInfo.setOnClickListener(new PopupClickListener(this));
        addView(this.audioInfo, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        SlideScrollView scrollView = new SlideScrollView(this, context);
        this.content = new LinearLayout(context);
        this.content.setOrientation(VERTICAL);
        scrollView.addView(this.content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
    }

    /** Lays the slides out in their order: slide by slide, media before text. */
    void showSlides(PduBody slideshow) {
        this.content.removeAllViews();
        TreeMap items = new TreeMap(new SlideOrderComparator(this));
        Uri audioUri = null;
        String name = null;
        for (int i = 0; i < slideshow.size(); i++) {
            SlideModel slide = slideshow.getSlide(i);
            MediaInfo visual = slide.hasImage() ? slide.getImage() : (slide.hasVideo() ? slide.getVideo() : null);
            if (visual != null) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                if (slide.hasImage()) {
                    image.setImageURI(visual.getUri());
                } else {
                    image.setImageResource(android.R.drawable.ic_media_play);
                }
                image.setTag(visual.getUri());
                image.setOnClickListener(this.mediaClickListener);
                items.put(new SlideItem(this, 0, i), image);
            }
            if (slide.hasText()) {
                TextView text = new TextView(getContext());
                text.setText(slide.getText().getText());
                items.put(new SlideItem(this, 1, i), text);
            }
            if (slide.hasAudio() && audioUri == null) {
                audioUri = slide.getAudio().getUri();
                name = slide.getAudio().getName();
            }
        }
        for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
            View view = (View) ((Map.Entry) it.next()).getValue();
            this.content.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (audioUri != null) {
            setAudio(audioUri, name);
        }
    }

    private void setAudio(Uri audio, String name) {
        releasePlayer();
        this.audioName = name;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(new SlidePreparedListener(this));
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            this.mediaPlayer.setDataSource(getContext(), audio);
            this.mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Unexpected IOException.", e);
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            return;
        }
        this.audioInfo.setText(name);
        this.audioInfo.setVisibility(View.VISIBLE);
        this.controller = new MediaController(getContext());
        this.controller.setMediaPlayer(this);
        this.controller.setAnchorView(this);
        this.startWhenPrepared = true;
    }

    void onPlaybackStarted() {
        this.audioInfo.setText(this.audioName);
        if (this.controller != null) {
            this.controller.show();
        }
    }

    void onPlaybackStopped() {
        if (this.controller != null) {
            this.controller.hide();
        }
    }

    /** Stops the sound; a player still preparing stops once it is ready. */
    void stopAudio() {
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.prepared) {
            this.mediaPlayer.stop();
            releasePlayer();
            onPlaybackStopped();
        } else {
            this.stopWhenPrepared = true;
        }
    }

    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.prepared = false;
    }

    @Override
    public void start() {
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.start();
            onPlaybackStarted();
        } else {
            this.startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (this.mediaPlayer != null && this.prepared && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        this.startWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        return (this.mediaPlayer != null && this.prepared) ? this.mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (this.mediaPlayer != null && this.prepared) ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.seekTo(pos);
        } else {
            this.seekPosition = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return this.mediaPlayer != null && this.prepared && this.mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return this.mediaPlayer != null ? this.mediaPlayer.getAudioSessionId() : 0;
    }
}
