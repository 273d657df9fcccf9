/*
 * Message input bar that also records voice notes when the record button is pressed and held.
 * onTouchEvent accepts presses only right of the slide-to-cancel panel while the send layout is
 * hidden, and posts a RecordUpdateRunnable after at least 180 ms. It drags the inner panel left
 * with the finger, and on release calls stopRecording, which treats a drag past mid-screen as a
 * cancel. startRecording and stopRecording share the recorder, timer, file path and recording
 * flag, and both post to the Handler from setHandler.
 */
package org.ralvoto.messages.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class FmRecordEditText extends LinearLayout implements
		GestureDetector.OnGestureListener {

	Timer recordTimer;

	int recordSeconds = 0;

	/**
	 * Fallback duration in seconds that getMediaTime returns when the file cannot be probed; it is
	 * cleared after each recording.
	 */
	int lastDuration = 0;

	int tickCount = 0;

	String recordFilePath;

	Handler handler;

	RecordTimerHandler touchHelper;

	private EditText subjectEditor;
	private EditText textEditor;
	private ImageView cameraImage;
	private ImageView smileyImage;
	private ImageView recordImage;
	ImageView recordingImage;
	private ImageView commentActionImage;
	private Button sendButton;
	private LinearLayout counterButtonLayout;
	private TextView charCountView;
	LinearLayout slideToCancelLayout;
	LinearLayout editInputLayout;
	private RelativeLayout slideToCancelInside;
	private View lineView;
	TextView recordingTimeView;
	Animation recordingAnim;

	private int slideLeft = 0;

	private int slideRight = 0;

	private float touchStartX;

	private boolean moved = false;

	private FmNewHighlightTextView slideToCancelText;

	private Runnable pendingLongPress;

	boolean touchEnabled = true;

	boolean recording = false;

	private final Boolean locked = false;

	MediaRecorder recorder = null;

	Animation slideBackAnim;

	private Animation slideRightAnim;

	Animation slideLeftAnim;

	private Animation slideReturnAnim;

	private View leftImgBtnLayout;

	/**
	 * Handler message codes: SEND_RECORDER_MSG after a kept recording, and RECORDER_STARTED at the
	 * start of startRecording.
	 */
	public static final int SEND_RECORDER_MSG = 101100;

	public static final int RECORDER_STARTED = 101101;

	private GestureDetector gestureDetector;

	Context context;

	/**
	 * Right edge of the inner panel, captured on press. Touches left of it are refused, and the
	 * panel is never dragged past it.
	 */
	private int slideLimit;

	MediaPlayer errorPlayer;

	private Toast toast;

	/**
	 * A TimerTask can be scheduled only once, so stopRecording cancels and nulls this task and
	 * startRecording creates a new one.
	 */
	TimerTask timerTask;

	/**
	 * Reused only to probe recorded file durations; getMediaTime releases and nulls it on failure
	 * and rebuilds it on the next call.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	public FmRecordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initViews(context);
	}

	public FmRecordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	public FmRecordEditText(Context context) {
		super(context);
		this.initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		touchHelper = new RecordTimerHandler(this);
		gestureDetector = new GestureDetector(this);
		LayoutInflater li = (LayoutInflater) LayoutInflater.from(this.context);
		li.inflate(R.layout.fm_record_edit_text_layout, this, true);

		cameraImage = (ImageView) findViewById(R.id.message_camera_image);
		smileyImage = (ImageView) findViewById(R.id.message_smiley_image);
		recordImage = (ImageView) findViewById(R.id.img_to_record);
		recordingImage = (ImageView) findViewById(R.id.img_recording);
		subjectEditor = (EditText) findViewById(R.id.embedded_subject_editor);
		textEditor = (EditText) findViewById(R.id.embedded_text_editor);
		editInputLayout = (LinearLayout) findViewById(R.id.edit_input_layout);
		commentActionImage = (ImageView) findViewById(R.id.img_comment_action);

		slideToCancelLayout = (LinearLayout) findViewById(R.id.slide_to_cancel_layout);
		slideToCancelInside = (RelativeLayout) findViewById(R.id.slide_to_cancel_inside_layout);
		counterButtonLayout = (LinearLayout) findViewById(R.id.button_with_counter);
		charCountView = (TextView) findViewById(R.id.text_counter);
		recordingTimeView = (TextView) findViewById(R.id.tv_recording_time);

		slideToCancelText = (FmNewHighlightTextView) findViewById(R.id.tv_slide_to_cancel);
		slideToCancelText.setTextColor(0x00000000);

		leftImgBtnLayout = findViewById(R.id.left_img_btn_layout);

		sendButton = (Button) findViewById(R.id.send_button);

		lineView = findViewById(R.id.view_line);
	}

	/**
	 * 输入框滑出，显示“滑动取消”区域
	 */
	static void showSlideToCancel(FmRecordEditText view) {
		// Both animations are built once and reused. The input row leaves to the left over 400 ms
		// while the panel enters from the right edge.
		if (view.slideLeftAnim == null) {
			view.slideLeftAnim = new TranslateAnimation(0, -MessageUtils2.getScreenWidth(view.context), 0, 0);
			view.slideLeftAnim.setDuration(400);
			view.slideLeftAnim.setAnimationListener(new SlideOutListener(view));
		}
		if (view.slideBackAnim == null) {
			view.slideBackAnim = new TranslateAnimation(MessageUtils2.getScreenWidth(view.context), 0, 0, 0);
			view.slideBackAnim.setDuration(400);
		}
		view.editInputLayout.startAnimation(view.slideLeftAnim);
		view.slideToCancelLayout.setVisibility(View.VISIBLE);
		view.slideToCancelLayout.startAnimation(view.slideBackAnim);
	}

	/**
	 * 开始录音并启动计时
	 */
	static void startRecording(FmRecordEditText view) {
		view.handler.sendEmptyMessage(RECORDER_STARTED);
		view.recording = true;
		// The path comes from getFileName, which names the file by the current second.
		view.recordFilePath = view.getFileName();
		view.recorder = new MediaRecorder();
		view.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		view.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		view.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		view.recorder.setOutputFile(view.recordFilePath);
		try {
			// prepare has to follow the source, format, encoder and output file settings, and has
			// to come before start.
			view.recorder.prepare();
			view.recorder.start();
		} catch (Exception e) {
		}
		if (view.recordingAnim == null) {
			view.recordingAnim = AnimationUtils.loadAnimation(view.context, R.anim.recording_anim);
		}
		view.recordingImage.startAnimation(view.recordingAnim);
		if (view.timerTask == null) {
			view.timerTask = new RecordTimerTask(view);
		}
		// A new Timer is needed each time because stopRecording cancels the old one, and a
		// cancelled Timer accepts no tasks. The first tick comes 1100 ms after the start, then one
		// every 1000 ms.
		view.recordTimer = new Timer();
		try {
			view.recordTimer.schedule(view.timerTask, 1100, 1000);
		} catch (Exception e) {
			DebugLog.logMessage("abc", "------Failed to schedule timerTask!");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		// While touchEnabled is false after a recording ends, every touch is ignored until the
		// "slide to cancel" area has slid away.
		if (recordImage.isEnabled() && !locked && touchEnabled) {
			// A quick tap is consumed here when onSingleTapUp returns true, so the switch never
			// sees that tap's ACTION_UP.
			if (gestureDetector.onTouchEvent(event))
				return true;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				moved = false;
				slideLimit = slideToCancelInside.getRight();
				// Returning false for presses left of the panel's right edge, or while the send
				// layout is showing, declines the gesture, so its later events skip this view.
				if ((event.getX() < slideLimit)
						|| (counterButtonLayout.getVisibility() == View.VISIBLE)) {
					result = false;
					break;
				}

				recordImage.setPressed(true);
				if (pendingLongPress != null)
					removeCallbacks(pendingLongPress);

				pendingLongPress = new RecordUpdateRunnable(this);
				// The long-press delay is the tap timeout, but never less than 180 ms; with a 100
				// ms tap timeout the runnable runs after 180 ms.
				int delay = ViewConfiguration.getTapTimeout() >= 180 ? ViewConfiguration
						.getTapTimeout() : 180;
				this.postDelayed(pendingLongPress, delay);

				slideToCancelLayout.requestFocus();
				slideToCancelLayout.onTouchEvent(event);
				touchStartX = event.getX();
				// These are the starting slide bounds; onLayout reapplies them only while
				// slideLeft is non-zero.
				slideLeft = slideToCancelInside.getLeft();
				slideRight = slideToCancelInside.getRight();
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				moved = true;
				recordImage.setPressed(true);

				float x = event.getX();
				// The panel follows the finger at two-thirds speed in whole pixels. A 30 px move
				// left shifts it 20 px, while a 1 px move yields 0 because integer division
				// truncates.
				int deltaX = 2 * (int) (x - touchStartX) / 3;

				// Only moves that keep the right edge short of slideLimit are applied, so the
				// panel can go left and come back but never pass its start.
				if (slideToCancelInside.getRight() + deltaX < slideLimit) {

					slideLeft = slideToCancelInside.getLeft() + deltaX;
					slideRight = slideToCancelInside.getRight() + deltaX;

					slideToCancelInside.layout(slideLeft,
							slideToCancelInside.getTop(), slideRight,
							slideToCancelInside.getBottom());
				}

				// Deltas are measured per event, so the reference point follows the finger.
				touchStartX = x;
				break;
			}
			case MotionEvent.ACTION_UP:
				recordImage.setPressed(false);
				// Cancels only if the finger moved and the panel's right edge ended left of
				// mid-screen; on a 1080 px screen, slideRight must be under 540.
				stopRecording(slideRight < MessageUtils2.getScreenWidth(context)/2 && moved ? true : false);
				break;

			case MotionEvent.ACTION_CANCEL:
				recordImage.setPressed(false);
				stopRecording(slideRight < MessageUtils2.getScreenWidth(context)/2  && moved ? true : false);
				break;
			default: {
				break;
			}

			}
		}

		return result;
	}

	/**
	 * 停止录音
	 */
	void stopRecording(boolean reverse) {
		recordImage.setPressed(false);
		if (recording) {
			if (slideRightAnim == null) {
				slideRightAnim = new TranslateAnimation(0, MessageUtils2.getScreenWidth(context), 0, 0);
				slideRightAnim.setDuration(400);
				slideRightAnim
						.setAnimationListener(new SlideBackListener(this));
			}
			if (slideReturnAnim == null) {
				slideReturnAnim = new TranslateAnimation(-MessageUtils2.getScreenWidth(context), 0, 0, 0);
				slideReturnAnim.setDuration(400);
			}
			// The input row slides back in from the left while the panel leaves to the right, and
			// SlideBackListener handles the end of that animation.
			editInputLayout.startAnimation(slideReturnAnim);
			editInputLayout.setVisibility(View.VISIBLE);

			editInputLayout.setVisibility(View.VISIBLE);
			slideToCancelLayout.startAnimation(slideRightAnim);
			// stop() throws when nothing was recorded; the recorder is released either way.
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
					// 防止报错
				}
				recorder.release();
				recorder = null;
			}

			touchEnabled = false;

			if (recordingAnim != null)
				recordingImage.startAnimation(recordingAnim);

			if (timerTask != null) {
				timerTask.cancel();
			}

			timerTask = null;

			if (recordTimer != null)
				recordTimer.cancel();

			recordTimer = null;

			// getMediaTime reports whole seconds, so a take under one second that was not
			// cancelled counts as empty and goes to the error branch.
			if (getMediaTime(recordFilePath) > 0 && !reverse) {
				handler.sendEmptyMessage(SEND_RECORDER_MSG);
			} else {
				if (!reverse) {
					// The error player is created and prepared once, then restarted for every
					// empty take.
					if (errorPlayer == null) {
						errorPlayer = new MediaPlayer();
						errorPlayer.setOnErrorListener(new  RecordErrorListener(this));
						prepareErrorPlayer();
					}
					// Any earlier toast is cancelled so that error toasts do not queue up.
					if (toast != null) {
						toast.cancel();
						toast = null;
					}

					errorPlayer.start();

					int[] location = new int[2];
					getLocationOnScreen(location);
					// Casting context to Activity means this view must be created with an Activity
					// context.
					View layout = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.my_toast_layout,
									null);

					// The offset from the bottom is the screen height minus this view's top, which
					// places the toast just above the bar: a 1920 px screen with the bar at 1800
					// gives 120.
					int bottomY = MessageUtils2.getScreenHeight(context) - location[1];
					toast = new Toast(context.getApplicationContext());
					toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 10,
							bottomY);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				}
				// Cancelled takes and empty takes both lose their file and their path.
				if (recordFilePath != null) {
					new File(recordFilePath).delete();
				}
				recordFilePath = null;
			}

			recordSeconds = 0;
			tickCount = 0;
			lastDuration = 0;
			// The time display resets to 00:00.
			recordingTimeView.setText(formatTime(0, 0));
			recording = false;
		} else {
			// If recording never began, only the pending long-press runnable is removed.
			this.removeCallbacks(pendingLongPress);
		}
		// Zeroing slideLeft stops onLayout from pinning the panel to its dragged position, so the
		// next layout restores it.
		slideLeft = 0;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getRecorderFilePath() {
		return recordFilePath;
	}

	public EditText getMsgContentEditText() {
		return textEditor;
	}

	public EditText getMsgSubjectEditText() {
		return subjectEditor;
	}

	public ImageView getImageCamera() {
		return cameraImage;
	}

	public ImageView getImageSmiley() {
		return smileyImage;
	}

	public ImageView getImageCommentAction() {
		return commentActionImage;
	}

	public Button getButtonSend() {
		return sendButton;
	}

	public TextView getTextViewCharCount() {
		return charCountView;
	}

	public View getViewLine() {
		return lineView;
	}

	public void setSendButtonEnable(boolean isEnable) {
		// Showing the counter layout also makes ACTION_DOWN refuse record presses.
		if (isEnable == true) {
			recordImage.setVisibility(View.GONE);
			counterButtonLayout.setVisibility(View.VISIBLE);
		} else {
			recordImage.setVisibility(View.VISIBLE);
			counterButtonLayout.setVisibility(View.GONE);
		}
	}

	public ImageView getImgRecord() {
		return recordImage;
	}

	public String getFileName() {
		String tempFileName = "";

		Context context1 = context;
		// 指定目录
		String path = MessageUtils.getRalvotoDirectory("voice");
		Date date = new Date();
		// Locale.US keeps the digits ASCII whatever the device locale.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
				.format(date);
		tempFileName = path + "/.emv_" + time + ".amr";

		return tempFileName;

	}

	/**
	 * Pads each part to two digits: (3, 7) gives 03:07 and (12, 45) gives 12:45. Values above 99
	 * are kept whole, so (100, 0) gives 100:00.
	 */
	static String formatTime(int minutes, int seconds) {
		String timeString = "";
		if (minutes > 9)
			timeString = minutes + ":";
		else
			timeString = "0" + minutes + ":";

		if (seconds > 9)
			timeString = timeString + seconds;
		else
			timeString = timeString + "0" + seconds;

		return timeString;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Without this, a relayout of the parent during a slide would snap the dragged panel back
		// to its inflated position.
		if (!locked && left == 0 && this.slideLeft != 0) {
			slideToCancelInside.layout(slideLeft,
					slideToCancelInside.getTop(), slideRight,
					slideToCancelInside.getBottom());
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returns true only when a long press was pending and recording never began, which is a
		// plain tap; the runnable is removed so recording does not start.
		boolean result = false;
		if (pendingLongPress != null) {
			recordImage.setPressed(false);
			removeCallbacks(pendingLongPress);
			if (!recording)
				result = true;
		}
		return result;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	final void prepareErrorPlayer() {
		try {
			AssetManager am = context.getAssets();
			// openFd needs the asset stored uncompressed. The sound plays on the ring stream, and
			// on any failure the player stays unprepared.
			AssetFileDescriptor afd = am.openFd("voice_note_error.wav");

			errorPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			errorPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			errorPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getMediaTime(String filePath) {
		int temp = 0;

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		if (mediaPlayer != null) {
			// reset returns the reused player to the idle state that setDataSource requires.
			mediaPlayer.reset();

			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				// Converts to whole seconds by truncation: 1999 ms gives 1 and 900 ms gives 0.
				temp = mediaPlayer.getDuration() / 1000;

			} catch (Exception e) {
				DebugLog.logMessage("abc", "-------getmediatime exception");
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
				temp = lastDuration;
			}
		}

		return temp;
	}

	/**
	 * 获取输入文字后隐藏左侧附件按钮
	 */
	public void hitLeftImgBtnLayout() {
		// Both toggles change only visibility, leaving the buttons' listeners and state as they
		// were.
		if (leftImgBtnLayout != null) {
			leftImgBtnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 编辑框没有输入文字时显示变成原始按钮初始状态
	 */
	public void showLeftImgBtnLayout() {
		if (leftImgBtnLayout != null) {
			leftImgBtnLayout.setVisibility(View.VISIBLE);
		}
	}

}
