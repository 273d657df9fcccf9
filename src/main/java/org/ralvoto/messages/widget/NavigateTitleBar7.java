/*
 * Draws a compose-screen title bar in which the left arrow, left button, right button and title
 * each have a twin "Alpha" view stacked with them, and the bar swaps a control for its twin while
 * a finger is down. onTouch is set as the listener on the bar, its side buttons, the four
 * encryption buttons and the title. It splits the bar into thirds and, on lift, calls performClick
 * on the real control, while a press on the middle third can toggle the control bar through
 * mTitleManager. Entry animations run in steps: prepareAnim, startAlphaAnims and
 * showLeftButtonAnim post messages 100 to 104 to animHandler with delays. showProgress fills
 * sendProgressBar while a message is sent, swaps the title for a sending text and registers SMS
 * and MMS receivers, whose results reach myMessageHandler as message codes; initProgress,
 * hideProgress and onDetachedFromWindow undo this.
 */
package org.ralvoto.messages.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.widget.Ios7Arrow;

import org.ralvoto.messages.transaction.SmsReceiverService;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

/**
 * Holds the scaled sizes, the shared view fields, the touch and animation flags and two
 * WeakHandlers that the touch, animation and progress paths all read. The text setters write both
 * a view and its twin so the two stay alike when swapped.
 */
public class NavigateTitleBar7 extends RelativeLayout implements
        View.OnTouchListener {

    /**
     * Design height of the bar; the constructor converts it for the screen with
     * DisplayUtil.scaleToScreen.
     */
    public static final int NAVIGATE_BAR_HEIGHT = 88;
    /**
     * Codes posted to myMessageHandler. SendStateReceiver posts SMS_SEND_SUCCESS for a sent SMS
     * and the raw codes 1 to 4 for SmsManager failures, so those values lie between this one and
     * MMS_SEND_SUCCESS.
     */
    public static final int SMS_SEND_SUCCESS = 0;
	public static final int MMS_SEND_SUCCESS = 8;
	public static final int MMS_SEND_FAILD = 9;
	public static final int HIDE_PROGRESS = 10;
	public static final int AUTO_GOTO_HIDE_PROGRESS = 11;
	/**
	 * Ten-second fallback that showProgress schedules on every call and that initProgress and
	 * hideProgress remove.
	 */
	public static final int NO_RESULT_HIDE_PROGRESS = 12;
	/**
	 * Posted by registerShowReceiver after a 300 ms delay.
	 */
	public static final int REGESTER_RECEIVER = 15;

    /**
     * Application context used for resources, scaling and typefaces.
     */
    Context appContext = null;
    /**
     * Pixel sizes computed once in the constructor and applied in onFinishInflate.
     */
    private int barHeight = 0;
    private float titleTextSize = 0;
    private float buttonTextSize = 0;
    
    /**
     * showProgress and hideProgress read these without null checks, and onTouch reads mActivity in
     * its middle-touch branch, so the owner must set them before a send starts.
     */
    public RecipientsLayout mRecipientsLayout;
    public ComposeMessageActivity mActivity;
    
    Ios7Arrow leftArrow = null;
    Button leftButton = null;
    private TextView titleView = null;
	private RelativeLayout titleLayout = null;
    Button rightButton = null;
    
    /**
     * When null, a press on the middle third of the bar only sets middleTouched.
     */
    public ComposeTitleController mTitleManager;
    
    /**
     * Twin views shown in place of the real controls while those are pressed or animating in. They
     * get the same padding, text size, typeface and text as their real counterparts.
     */
    Ios7Arrow leftArrowAlpha = null;
    Button leftButtonAlpha = null;
    private TextView titleAlphaView = null;
	Button rightButtonAlpha = null;

	ProgressBar sendProgressBar = null;

    /**
     * Side padding scaled from 15 design units. Both arrows get it on both sides and the right
     * buttons on their right side; setArrowLeftVisible gives it to the left buttons only while the
     * arrow is hidden.
     */
    public int mButtonPadding = 0;
    
    // Encrypted Views
	private View encrypLayout;
	private Button pgpButton;
	private Button secretButton;
	private Button burnButton;
	private Button silentButton;
	
	/**
	 * Set by setEncrypOtrVisible; while true, middle presses do not toggle the control bar.
	 */
	private Boolean otrEnabled = false;
	
	/**
	 * False until the first layout sizes the title area. enableLeftButton clears it when it shows
	 * a hidden left button, so the next onLayout recomputes the width.
	 */
	private boolean layoutAdjusted = false;
	/**
	 * Set on ACTION_DOWN: true for the middle third, false for a side third. On lift it decides
	 * whether the title is clicked.
	 */
	Boolean middleTouched = false;
	
    /**
     * View whose listener got the ACTION_DOWN, or null when onScrollTouchEvent forwards the event;
     * cleared on every lift.
     */
    private View touchedView;
    /**
     * One-shot flag that makes the next prepareAnim wait 200 ms instead of 100 ms.
     */
    private boolean animDelayed;
    /**
     * showProgress registers sendStateReceiver and mmsSendStateReceiver on mActivity only while
     * the fields are null. unregisterReceiver sets them back to null, so a later send registers
     * them again.
     */
    public SendStateReceiver sendStateReceiver;
    public MmsSendStateReceiver mmsSendStateReceiver;
    public ShowProgressReceiver mShowReceiver;
    
	public AssetFileDescriptor fileDescriptor;
	String savedTitle;

    /**
     * Receives the animation steps 100 to 104 that prepareAnim, startAlphaAnims and
     * showLeftButtonAnim post.
     */
    final WeakHandler animHandler = new NavigateHandler(this,this);
    /**
     * Progress drawables loaded on first use and kept for later calls.
     */
    private Drawable normalProgressDrawable;
    private Drawable blueProgressDrawable;
    /**
     * Set by enableTitle; while true, middle presses do not toggle the control bar.
     */
    private Boolean titleLocked = false;
    
    public NavigateTitleBar7(Context context) {
        this(context, null);
    }

    /**
     * Scales the bar height and text sizes once. The child views are looked up later, in
     * onFinishInflate, because they do not exist yet while the constructor runs.
     */
    public NavigateTitleBar7(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        appContext = context.getApplicationContext();
        barHeight = DisplayUtil.scaleToScreen(context, NAVIGATE_BAR_HEIGHT);
        titleTextSize = DisplayUtil.scaleToScreen(context, 36);
        buttonTextSize = DisplayUtil.scaleToScreen(context, 32);
    }

    /**
     * Resolves and styles every child view. Text sizes use COMPLEX_UNIT_PX because they were
     * already scaled to pixels. getLayoutParams must be non-null here for the forced bar height.
     * Touch listeners on the bar, both side buttons, the four encryption buttons and the title
     * route every press on the bar to onTouch.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftArrow = (Ios7Arrow)findViewById(R.id.arrowLeft);
        leftButton = (Button)findViewById(R.id.buttonLeft);
        titleView = (TextView)findViewById(R.id.title);
        rightButton = (Button)findViewById(R.id.buttonRight);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		
		encrypLayout = findViewById(R.id.encrypLayout);
		pgpButton = (Button)findViewById(R.id.encryp_type1);
		secretButton = (Button)findViewById(R.id.encryp_type2);
		burnButton = (Button)findViewById(R.id.encryp_type3);
		silentButton = (Button)findViewById(R.id.encryp_type4);
        leftArrowAlpha = (Ios7Arrow)findViewById(R.id.arrowLeftAlpha);
        leftButtonAlpha = (Button)findViewById(R.id.buttonLeftAlpha);
        titleAlphaView = (TextView)findViewById(R.id.titleAlpha);
        rightButtonAlpha = (Button)findViewById(R.id.buttonRightAlpha);

		sendProgressBar = (ProgressBar) findViewById(R.id.send_progressbar);
		
        getLayoutParams().height = barHeight;

        mButtonPadding = DisplayUtil.scaleToScreen(appContext,15);
        leftArrow.setArrowPadding(mButtonPadding, 0, mButtonPadding, 0);
        leftArrowAlpha.setArrowPadding(mButtonPadding, 0, mButtonPadding, 0);
        
        rightButton.setPadding(0, 0, mButtonPadding, 0);
        rightButtonAlpha.setPadding(0, 0, mButtonPadding, 0);
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextSize);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextSize);

        leftButtonAlpha.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextSize);
        rightButtonAlpha.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextSize);
        
        titleView.setTypeface(DisplayUtil.getRegularTypeface(appContext));
        leftButton.setTypeface(DisplayUtil.getRegularTypeface(appContext));
        rightButton.setTypeface(DisplayUtil.getRegularTypeface(appContext));

        titleAlphaView.setTypeface(DisplayUtil.getRegularTypeface(appContext));
        leftButtonAlpha.setTypeface(DisplayUtil.getRegularTypeface(appContext));
        rightButtonAlpha.setTypeface(DisplayUtil.getRegularTypeface(appContext));
        
        this.setOnTouchListener(this);
        leftButton.setOnTouchListener(this);
        rightButton.setOnTouchListener(this);
        pgpButton.setOnTouchListener(this);
        secretButton.setOnTouchListener(this);
        burnButton.setOnTouchListener(this);
        silentButton.setOnTouchListener(this);
        
        titleView.setOnTouchListener(this);
        
        setTitleVisibility(View.VISIBLE);
    }
    
	/**
	 * In OTR mode only the first encryption button stays, showing the OTR drawable; otherwise all
	 * four show and the first uses the PGP drawable. The stored flag also blocks the middle-press
	 * toggle in onTouch.
	 */
	public void setEncrypOtrVisible(Boolean status) {
		otrEnabled = status;
		if (status) {
			secretButton.setVisibility(View.GONE);
			burnButton.setVisibility(View.GONE);
			silentButton.setVisibility(View.GONE);
			pgpButton.setBackgroundResource(R.drawable.otr_not_selected);
		} else {
			secretButton.setVisibility(View.VISIBLE);
			burnButton.setVisibility(View.VISIBLE);
			silentButton.setVisibility(View.VISIBLE);
			pgpButton.setBackgroundResource(R.drawable.pgp_not_selected);

		}
	}
    
    /**
     * The REGESTER_RECEIVER message reaches ProgressHandler 300 ms later.
     */
    public void registerShowReceiver(){
		myMessageHandler.sendEmptyMessageDelayed(REGESTER_RECEIVER, 300);
	}
    
	public void setEncrypLayoutVisivible() {
		encrypLayout.setVisibility(View.VISIBLE);
	}

	public void setEncrypLayoutGone() {
		encrypLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Sizes the title area once, after the first layout. The screen width is the smaller display
	 * side, so rotation does not change it. The side reserve is the wider of arrow plus left
	 * button and the right button, taken twice. A margin is subtracted: a tenth of the screen up
	 * to 320 px, a twentieth above. Example: a 720 px screen with arrow 40 plus button 120,
	 * against a right button of 100, gives 720 − 320 − 36 = 364.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (!layoutAdjusted) {
			layoutAdjusted = true;

			DisplayMetrics displayMetrics = getContext().getResources()
					.getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			if (screenWidth >= displayMetrics.heightPixels)
				screenWidth = displayMetrics.heightPixels;
			int sideWidth = leftArrow.getWidth() + leftButton.getWidth();
			if (sideWidth <= rightButton.getWidth())
				sideWidth = rightButton.getWidth();

			int availableWidth = screenWidth - sideWidth * 2;

			float divisor;
			if (screenWidth <= 320)
				divisor = 10.0F;
			else
				divisor = 20.0F;

			int margin = (int) ((float) screenWidth / divisor);

			titleAlphaView.setWidth(availableWidth - margin);

			titleLayout.getLayoutParams().width = availableWidth - margin;
		}
	}
	
    /**
     * Returns false in every case, so the touched view's own handling still runs; this listener
     * only swaps twins and fires clicks. ACTION_DOWN inside the bar picks a third by raw x. The
     * left third swaps the arrow and left button for their twins, the right third swaps the right
     * button, and the middle sets middleTouched and may toggle the control bar. ACTION_UP and
     * ACTION_CANCEL restore every twin still visible.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		int i = (int) event.getAction();
		switch (i) {
		case MotionEvent.ACTION_DOWN:
			touchedView = v;
			int[] location = new int[2];
			// Bounds use raw screen coordinates with strict comparisons, so a touch exactly on an
			// edge counts as outside.
			this.getLocationOnScreen(location);
			float rawX = event.getRawX();
			float rawY = event.getRawY();

			Boolean inVerticalRange = false;
			Boolean inHorizontalRange = false;
			if ((rawY > location[1]) && (rawY < location[1] + this.getHeight())) {
				inVerticalRange = true;
			}
			if ((rawX > location[0]) && (rawX < location[0] + this.getWidth())) {
				inHorizontalRange = true;
			}
			// Example: a bar at x 0 that is 720 wide has thirds ending at 240 and 480, so x 100
			// goes left, 600 goes right and 300 goes to the middle.
			if (inVerticalRange && inHorizontalRange) {
				// 用户点击的是标题范围内
				if (rawX < location[0] + getWidth() / 3f) {
					middleTouched = false;
					Log.d("ddd", "left x =" + rawX + " getWidth() / 3f="
							+ (location[0] + getWidth() / 3f));
					if (leftArrow.getVisibility() == View.VISIBLE) {
						leftArrow.setVisibility(View.INVISIBLE);
						leftArrowAlpha.setVisibility(View.VISIBLE);
					}

					if (leftButton.getVisibility() == View.VISIBLE) {

						leftButton.setVisibility(View.INVISIBLE);
						leftButtonAlpha.setVisibility(View.VISIBLE);
					}
				} else if (rawX > location[0] + getWidth() - getWidth() / 3f) {
					middleTouched = false;
					Log.d("ddd", "right x =" + rawX + " getWidth() / 3f="
							+ (location[0] + getWidth() / 3f));

					if (rightButton.getVisibility() == View.VISIBLE) {

						rightButton.setVisibility(View.INVISIBLE);
						rightButtonAlpha.setVisibility(View.VISIBLE);
					}
				} else {
					Log.d("ddd", "middle x =" + rawX + " getWidth() / 3f="
							+ (location[0] + getWidth() / 3f));
					middleTouched = true;
					// Skipped in OTR mode, without a title manager, and while enableTitle has
					// locked the title.
					if(!otrEnabled && mTitleManager != null && !titleLocked){
						mTitleManager.toggleControlBar();
						mActivity.setOtrBuildConvasationListener();						
					    
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.d("ddd", "ACTION_UP.....");

			// inVerticalRange is reused here to accept a lift anywhere from the bar top down to
			// one more bar height below it. inHorizontalRange is reused for the y test of that
			// lower band alone. Example: top 50 and height 88 give 50 to 226 and 138 to 226.
			int[] location1 = new int[2];
			this.getLocationOnScreen(location1);
			float upRawY = event.getRawY();
			if ((upRawY > location1[1])
					&& (upRawY < location1[1] + this.getHeight() * 2)) {
				inVerticalRange = true;
			} else {
				inVerticalRange = false;
			}
			if ((upRawY > location1[1] + this.getHeight())
					&& (upRawY < location1[1] + this.getHeight() * 2)) {
				inHorizontalRange = true;
			} else {
				inHorizontalRange = false;
			}
			// 手指抬起后，如果点击标题范围内，就激发标题的点击事件
			if (middleTouched && inVerticalRange
					&& ((touchedView != titleView) || 
							touchedView == titleView && inHorizontalRange)) {
				// A press that began on the title needs its lift in the band below the bar. Any
				// other start, including a forwarded event with no view, only needs the wider
				// vertical range.
				titleView.performClick();
			}
			if (leftArrowAlpha.getVisibility() == View.VISIBLE) {

				leftArrow.setVisibility(View.VISIBLE);
				leftArrowAlpha.setVisibility(View.INVISIBLE);
			}

			// Only a twin still visible leads to a click, and it is swapped back before
			// performClick, so a side press whose twin was never shown is not clicked here.
			if (leftButtonAlpha.getVisibility() == View.VISIBLE) {

				leftButton.setVisibility(View.VISIBLE);
				leftButtonAlpha.setVisibility(View.INVISIBLE);

				if (inVerticalRange && ((touchedView != leftButton) 
						|| (touchedView == leftButton && inHorizontalRange))) {
					leftButton.performClick();
				}
			}
			if (rightButtonAlpha.getVisibility() == View.VISIBLE) {

				rightButton.setVisibility(View.VISIBLE);
				rightButtonAlpha.setVisibility(View.INVISIBLE);

				if (inVerticalRange
						&& ((touchedView != rightButton) 
								|| (touchedView == rightButton && inHorizontalRange))) {
					rightButton.performClick();
				}
			}
			// Cleared so the next gesture starts from no view.
			touchedView = null;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		
		return false;
	}

    /**
     * Lets a scrolling parent feed its events in. Inside the bar, events go to onTouch with no
     * view and the method returns true. Outside, only ACTION_UP and ACTION_CANCEL are forwarded,
     * so swapped twins are still restored, and it returns false.
     */
    public boolean onScrollTouchEvent(MotionEvent ev) {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		float rawX = ev.getRawX();
		float rawY = ev.getRawY();

 		Boolean inVerticalRange = false;
		Boolean inHorizontalRange = false;
		if ((rawY > location[1]) && (rawY < location[1] + this.getHeight())) {
			inVerticalRange = true;
		}
		if ((rawX > location[0]) && (rawX < location[0] + this.getWidth())) {
			inHorizontalRange = true;
		}
		if (inVerticalRange && inHorizontalRange) {		
			onTouch(null,ev);
		}else{
			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				onTouch(null,ev);
			}
			return false;
		}
		return true;
	}
    
    boolean leftButtonWasVisible;
    boolean animating;
    boolean rightAlphaPending;
    AnimationSet leftButtonAnim;
    
    AnimationSet leftAlphaAnim;
    AlphaAnimation rightAlphaAnim;
    /**
     * Records whether the left button was showing, because startAlphaAnims animates the left side
     * only in that case. Hides the left controls and their twins before the sequence starts.
     * Removing message 100 before re-posting it makes repeated calls restart the delay instead of
     * queuing extra steps.
     */
    public void prepareAnim() {
    	leftButtonWasVisible = leftButton.getVisibility() == VISIBLE;
        animating = leftButtonWasVisible;

        leftButton.setVisibility(INVISIBLE);
		leftButtonAlpha.setVisibility(View.INVISIBLE);

		leftArrow.setVisibility(View.INVISIBLE);
		leftArrowAlpha.setVisibility(View.INVISIBLE);
       
        int delayTime = 100;
        if(animDelayed){
        	delayTime = 200;
            animDelayed = false;
        }

        animHandler.removeMessages(100);
        animHandler.sendEmptyMessageDelayed(100, delayTime);
    }
    
    AlphaAnimation arrowAlphaAnim;
    /**
     * Drops the pending steps 100 to 103 and stops running animations; clearAnimating runs here,
     * since message 104 may never have been posted.
     */
    public void cancelAnim() {
        animHandler.removeMessages(100);
    	animHandler.removeMessages(101);
    	animHandler.removeMessages(102);
    	animHandler.removeMessages(103);
    	clearAnimating();
    	leftButton.clearAnimation();
    	leftButtonAlpha.clearAnimation();

    	leftArrow.clearAnimation();
    	leftArrowAlpha.clearAnimation();

    	rightButton.clearAnimation();
    	rightButtonAlpha.clearAnimation();
    }

    // Slides and fades in the alpha copies of the left and right controls
    void startAlphaAnims() {
        // The left twin's animation set is built once and reused. Example: a 720 px wide display
        // gives an offset of 240, so the twin slides from 240 px to 48 px while fading in over 250
        // ms. Message 101 is due as that ends, and message 102 at 300 ms, after the arrow twin's
        // 250 ms fade.
        if (leftButtonWasVisible) {
            if (leftAlphaAnim == null) {
                leftAlphaAnim = new AnimationSet(false);
                float offset = appContext.getResources().getDisplayMetrics().widthPixels / 3.0F;
                TranslateAnimation translate = new TranslateAnimation(offset, offset / 5.0F, 0.0F, 0.0F);
                translate.setDuration(250L);
                translate.setFillAfter(false);
                translate.setInterpolator(new DecelerateInterpolator());
                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setDuration(250L);
                fadeIn.setFillAfter(false);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                leftAlphaAnim.addAnimation(translate);
                leftAlphaAnim.addAnimation(fadeIn);
            }
            leftButtonAlpha.setVisibility(VISIBLE);
            leftButtonAlpha.startAnimation(leftAlphaAnim);
            animHandler.removeMessages(101);
            animHandler.sendEmptyMessageDelayed(101, 250L);
            arrowAlphaAnim = new AlphaAnimation(0.0F, 1.0F);
            arrowAlphaAnim.setFillAfter(false);
            arrowAlphaAnim.setInterpolator(new AccelerateInterpolator());
            leftArrowAlpha.setVisibility(VISIBLE);
            arrowAlphaAnim.setDuration(250L);
            leftArrowAlpha.startAnimation(arrowAlphaAnim);
            animHandler.removeMessages(102);
            animHandler.sendEmptyMessageDelayed(102, 300L);
        }
        // Builds rightAlphaAnim once and shares it with showRightButtonAnim; message 103 follows
        // 300 ms later.
        if (rightAlphaPending) {
            if (rightAlphaAnim == null) {
                rightAlphaAnim = new AlphaAnimation(0.0F, 1.0F);
                rightAlphaAnim.setFillAfter(false);
                rightAlphaAnim.setInterpolator(new AccelerateInterpolator());
            }
            rightButtonAlpha.setVisibility(VISIBLE);
            rightAlphaAnim.setDuration(250L);
            rightButtonAlpha.startAnimation(rightAlphaAnim);
            animHandler.removeMessages(103);
            animHandler.sendEmptyMessageDelayed(103, 300L);
        }
    }

    // Moves the left button from its alpha copy into its final place
    void showLeftButtonAnim() {
        // Continues from where the twin stopped: with the 240 px offset above, the real button
        // slides from 48 px to 0 while fading from 0.4 to full. Message 104 is due after the 250
        // ms run.
        if (leftButtonAnim == null) {
            leftButtonAnim = new AnimationSet(false);
            float offset = appContext.getResources().getDisplayMetrics().widthPixels / 3.0F;
            TranslateAnimation translate = new TranslateAnimation(offset / 5.0F, 0.0F, 0.0F, 0.0F);
            translate.setDuration(250L);
            translate.setFillAfter(false);
            translate.setInterpolator(new DecelerateInterpolator());
            AlphaAnimation fadeIn = new AlphaAnimation(0.4F, 1.0F);
            fadeIn.setDuration(250L);
            fadeIn.setFillAfter(false);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            leftButtonAnim.addAnimation(translate);
            leftButtonAnim.addAnimation(fadeIn);
            leftButton.setVisibility(VISIBLE);
            leftButton.startAnimation(leftButtonAnim);
        }
        leftButtonAlpha.setVisibility(INVISIBLE);
        leftButton.setVisibility(VISIBLE);
        leftButton.startAnimation(leftButtonAnim);
        animHandler.removeMessages(104);
        animHandler.sendEmptyMessageDelayed(104, 250L);
    }

    /**
     * Each call makes a new 350 ms fade from 0.3 and hands the arrow position from the twin back
     * to the real arrow.
     */
    void showLeftArrowAnim() {
        arrowAlphaAnim = new AlphaAnimation(0.3F, 1.0F);
        arrowAlphaAnim.setFillAfter(false);
        arrowAlphaAnim.setInterpolator(new AccelerateInterpolator());
        leftArrowAlpha.setVisibility(INVISIBLE);
        leftArrow.setVisibility(VISIBLE);
        arrowAlphaAnim.setDuration(350L);
        leftArrow.startAnimation(arrowAlphaAnim);
    }

    /**
     * Needs rightAlphaAnim already built by startAlphaAnims. It sets that shared animation to 300
     * ms, and the next startAlphaAnims sets it back to 250 ms.
     */
    void showRightButtonAnim() {
        rightButtonAlpha.setVisibility(INVISIBLE);
        rightButton.setVisibility(VISIBLE);
        rightAlphaAnim.setDuration(300L);
        rightButton.startAnimation(rightAlphaAnim);
    }

    /**
     * Resets animating so enableLeftButton again applies the arrows, label and listener; always
     * returns false.
     */
    boolean clearAnimating() {
        animating = false;
        return false;
    }

    /**
     * Writes the title and its twin alike; titleAlpha is the view whose width onLayout sets.
     */
    public void setTitle(int titleId) {
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(titleId);

        TextView textAlphaView = (TextView)findViewById(R.id.titleAlpha);
        textAlphaView.setText(titleId);

    }

    public void setTitle(CharSequence title) {
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(title);

        TextView textAlphaView = (TextView)findViewById(R.id.titleAlpha);
        textAlphaView.setText(title);
    }
    

    /**
     * Only the lock flag and the title's touch listener change. titleLocked blocks the
     * middle-press toggle, and with the listener removed onTouch no longer receives presses that
     * have the title as their view.
     */
    public void enableTitle( final View.OnClickListener action, 
    		Boolean disableClickOfProfileLock) {
    	titleLocked = disableClickOfProfileLock;
    	titleView.setOnTouchListener(null);
    }
    
    public void setTitleVisibility(int visibility){
    	 titleView.setVisibility(visibility);
    }

	/**
	 * Each flag picks the selected or unselected drawable for one encryption button, in the order
	 * PGP, secret, burn, silent.
	 */
	public void setEncrypTypeImgs(boolean type1, boolean type2,
			boolean type3, boolean type4) {
		if (type1) {
			pgpButton.setBackgroundResource(R.drawable.pgp_select);
		} else {
			pgpButton.setBackgroundResource(R.drawable.pgp_not_selected);
		}

		if (type2) {
			secretButton.setBackgroundResource(R.drawable.secret_select);
		} else {
			secretButton.setBackgroundResource(R.drawable.secret_not_selected);
		}

		if (type3) {
			burnButton.setBackgroundResource(R.drawable.burn_select);
		} else {
			burnButton.setBackgroundResource(R.drawable.burn_not_selected);
		}

		if (type4) {
			silentButton.setBackgroundResource(R.drawable.silent_select);
		} else {
			silentButton.setBackgroundResource(R.drawable.silent_not_selected);
		}
	}
    
    /**
     * Also hides the OTR lock button when the layout has one and drops the title's click listener,
     * undoing enableOtrRightButton.
     */
    public void setRightButtonText(String text) {
        Button otrButton = (Button)findViewById(R.id.otr_auth_end);
        if (otrButton!=null) {
			otrButton.setVisibility(View.GONE);
			titleView.setOnClickListener(null);
		}
        rightButton.setText(text);
        rightButtonAlpha.setText(text);
    }
    
    public void setLeftButtonText(String text){
    	leftButton.setText(text);
    	leftButtonAlpha.setText(text);

    }

    public Button getRightAlphaButton() {
        return rightButtonAlpha;
    }
    
	public Button getRightButton() {
		return rightButton;
	}
    
    /**
     * Sets both right buttons to the OK string and returns the twin, not the real button.
     */
    public Button rightButton() {
        Button rightButton = (Button)findViewById(R.id.buttonRight);
        rightButton.setText(R.string.ok);

        Button rightAlphaButton = (Button)findViewById(R.id.buttonRightAlpha);
        rightAlphaButton.setText(R.string.ok);
        return rightAlphaButton;
    }
    
    public void enableReturnButton(boolean enable) {
    	enableReturnButton(enable, null);
    }

    /**
     * Enabling shows only the real button and arrow and leaves the twins as they are; disabling
     * hides all four. A null label keeps the current text.
     */
    public void enableReturnButton(boolean enable, String label) {
        Button leftButton = (Button) findViewById(R.id.buttonLeft);
        Ios7Arrow leftArrow = (Ios7Arrow) findViewById(R.id.arrowLeft);
        Button leftButtonAlpha = (Button) findViewById(R.id.buttonLeftAlpha);
        Ios7Arrow leftArrowAlpha = (Ios7Arrow) findViewById(R.id.arrowLeftAlpha);

        if (enable) {
            leftButton.setVisibility(VISIBLE);
            leftArrow.setVisibility(VISIBLE);
            if (label != null) {
                leftButton.setText(label);
                leftButtonAlpha.setText(label);
            }
        } else {
            leftButton.setVisibility(INVISIBLE);
            leftArrow.setVisibility(INVISIBLE);

            leftButtonAlpha.setVisibility(INVISIBLE);
            leftArrowAlpha.setVisibility(INVISIBLE);
        }
    }
    
    public void enableLeftButton(boolean enable, final View.OnClickListener action){
    	enableLeftButton(enable, null, action);
    }
    
    /**
     * Showing a hidden button clears layoutAdjusted, so the title width is recomputed for the new
     * side width. While animating is true, only the button's visibility changes; the arrows, label
     * and listener are left as they are.
     */
    public void enableLeftButton(boolean enable, String label, final View.OnClickListener action) {
        final Button leftButton = (Button) findViewById(R.id.buttonLeft);
        Button leftButtonAlpha = (Button) findViewById(R.id.buttonLeftAlpha);
        if (enable) {
        	
        	if(leftButton.getVisibility() != VISIBLE){
            	layoutAdjusted = false;
            }
        	
            leftButton.setVisibility(VISIBLE);

            if (!animating) {
            	animating = false;
            	leftArrow.setVisibility(VISIBLE);
            	leftArrowAlpha.setVisibility(VISIBLE);
            	leftButton.setOnClickListener(action);

            	if (label != null) {
            		leftButton.setText(label);
            		leftButtonAlpha.setText(label);
            	}
            	if (action != null) {
            		leftButton.setOnClickListener(action);
            	}
            }
        } else {
            leftButton.setVisibility(INVISIBLE);
            leftButtonAlpha.setVisibility(INVISIBLE);
            leftArrow.setVisibility(INVISIBLE);
            leftArrowAlpha.setVisibility(INVISIBLE);
        }
    }
    
	/**
	 * Unlike the three-argument form, this ignores animating, gives both arrows the caller's
	 * visibility even when disabling, and fixes both buttons' left padding at 10 raw pixels.
	 */
	public void enableLeftButton(boolean enable, String label,
			final View.OnClickListener aciton, int arrowLeftvisi) {
		Button leftButton = (Button) findViewById(R.id.buttonLeft);
		Button leftButtonAlpha = (Button) findViewById(R.id.buttonLeftAlpha);
		Ios7Arrow leftArrow = (Ios7Arrow) findViewById(R.id.arrowLeft);
		Ios7Arrow leftArrowAlpha = (Ios7Arrow) findViewById(R.id.arrowLeftAlpha);
		if (enable) {

			leftButton.setVisibility(VISIBLE);

			leftButton.setOnClickListener(aciton);

			if (label != null) {
				leftButton.setText(label);
				leftButtonAlpha.setText(label);
			}
			if (aciton != null) {
				leftButton.setOnClickListener(aciton);
			}
		} else {
			leftButton.setVisibility(INVISIBLE);
			leftButtonAlpha.setVisibility(INVISIBLE);

		}

		leftArrow.setVisibility(arrowLeftvisi);
		leftArrowAlpha.setVisibility(arrowLeftvisi);
		leftButton.setPadding(10, 0, 0, 0);
		leftButtonAlpha.setPadding(10, 0, 0, 0);

	}
    
    public void enableRightButton(boolean enable, final View.OnClickListener action) {
    	enableRightButton(enable, null, action);
    }

    /**
     * Expects the layout to hold otr_auth_end, which it hides, and drops the title's click
     * listener, as setRightButtonText does. The twin's visibility is changed only when disabling.
     */
    public void enableRightButton(boolean enable, String label, final View.OnClickListener action) {
        Button rightButton = (Button) findViewById(R.id.buttonRight);
        Button rightButtonAlpha = (Button) findViewById(R.id.buttonRightAlpha);
        Button otrTitleButton = (Button) findViewById(R.id.otr_auth_end);
        otrTitleButton.setVisibility(View.GONE);
        titleView.setOnClickListener(null);
        if (enable) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setOnClickListener(action);

            if (label != null) {
                rightButton.setText(label);
                rightButtonAlpha.setText(label);
            }
            if (action != null) {
                rightButton.setOnClickListener(action);
            }
        } else {
            rightButton.setVisibility(INVISIBLE);
            rightButtonAlpha.setVisibility(INVISIBLE);
        }
    }
    
    
    /**
     * Puts the bar in OTR mode: the title, the lock button and the right button share one click
     * listener. The lock drawable is green when verified, red when not, and yellow when isVerfied
     * is null.
     */
    public void enableOtrRightButton(int label_text, Boolean isVerfied,  final View.OnClickListener action) {
        Button rightButton = (Button) findViewById(R.id.buttonRight);
        Button rightButtonAlpha = (Button) findViewById(R.id.buttonRightAlpha);
        Button otrTitleButton = (Button) findViewById(R.id.otr_auth_end);
        titleView.setOnClickListener(action);
        otrTitleButton.setVisibility(View.VISIBLE);
        otrTitleButton.setOnClickListener(action);
        
        rightButton.setVisibility(VISIBLE);
        rightButton.setOnClickListener(action);

            rightButton.setText(appContext.getResources()
                    .getString(label_text));
            rightButtonAlpha.setText(appContext.getResources().getString(
                    label_text));
        if (isVerfied!=null) {
			if (isVerfied) {
				otrTitleButton.setBackgroundDrawable(appContext.getResources()
						.getDrawable(R.drawable.lock_otr_green));
			} else {
				otrTitleButton.setBackgroundDrawable(appContext.getResources()
						.getDrawable(R.drawable.lock_otr_red));
			}
		} else {
			otrTitleButton
					.setBackgroundDrawable(appContext.getResources()
							.getDrawable(R.drawable.lock_otr_yellow));
		}
        if (action != null) {
        	otrTitleButton.setOnClickListener(action);
        }
    }
    
    
    /**
     * A null drawable keeps the current background, while a null label clears both texts.
     */
    public void enableRightButton(boolean enable, Drawable drawable, String label, final View.OnClickListener action) {
        Button rightButton = (Button) findViewById(R.id.buttonRight);
        Button rightButtonAlpha = (Button) findViewById(R.id.buttonRightAlpha);
        if (enable) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setOnClickListener(action);

            if (drawable != null) {
                rightButton.setBackgroundDrawable(drawable);
            }
            if(label != null){
            	rightButton.setText(label);
                rightButtonAlpha.setText(label);            	
            }else{
            	rightButton.setText("");
                rightButtonAlpha.setText("");
            }

            if (action != null) {
                rightButton.setOnClickListener(action);
            }
        } else {
            rightButton.setVisibility(INVISIBLE);
            rightButtonAlpha.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * Recipient count for the current send, set in showProgress.
     */
    int sentCount = 0;
	/**
	 * invert picks the blue drawable. The old drawable's bounds are copied onto the new one so the
	 * swap does not change where the bar is drawn. Each call re-arms the 10-second
	 * NO_RESULT_HIDE_PROGRESS fallback.
	 */
	public void showProgress(boolean invert) {
		Rect localRect = this.sendProgressBar.getProgressDrawable().getBounds();
		if (invert) {
			if(blueProgressDrawable == null){
				this.blueProgressDrawable = this.appContext.getResources().getDrawable(
						R.drawable.progressbar_style_blue);
			}
			this.sendProgressBar.setProgressDrawable(this.blueProgressDrawable);
		} else {
			if(normalProgressDrawable == null){				
				this.normalProgressDrawable = this.appContext.getResources().getDrawable(
						R.drawable.progressbar_style);
			}
			this.sendProgressBar.setProgressDrawable(this.normalProgressDrawable);
		}
		this.sendProgressBar.getProgressDrawable().setBounds(localRect);
		myMessageHandler.removeMessages(NO_RESULT_HIDE_PROGRESS);
		myMessageHandler.sendEmptyMessageDelayed(NO_RESULT_HIDE_PROGRESS, 10000);

		// Counts the contacts typed into the recipients editor while it is visible, otherwise the
		// activity's recipient list.
		sentCount = mRecipientsLayout.isRecipientsEditorVisible()?mRecipientsLayout.mRecipientsEditor.constructContactsFromInput(false).size():mActivity.getRecipients().size();

		this.sendProgressBar.setVisibility(View.VISIBLE);
		// Saves the current title only when it is not already the sending text, so a second call
		// during a send keeps the real title for the restore.
		if (!appContext.getResources().getString(R.string.em_roll_outing)
				.equals(titleView.getText().toString()))
			savedTitle = titleView.getText().toString();
		setTitle(R.string.em_roll_outing);

		// MMS gets a 600 ms step time and everything else 30 ms; the value is kept in stepTime.
		if (mActivity.mWorkingMessage.requiresMms()) {
			stepTime = 600;
		} else {
			stepTime = 30;
		}

		if (DebugLog.DEBUG)
			logMessage("showProgress", "step_time=" + stepTime
					+ " sent_count=" + sentCount + " mBerforTitleStr="
					+ savedTitle);

		// Splits the bar range by recipient count, rounding up. Example: 3 recipients give 100 % 3
		// = 1, so progressMax = 33 + 1 = 34, while 4 give exactly 25. If that is below
		// progressStep, the step becomes a third of it. With no recipients nothing is posted and
		// the bar only shows.
		if (sentCount == 1) {
			progressValue = 0;
			progressMax = 100;
			sendProgressBar.setProgress(progressValue);
			animHandler.post(progressRunnable);
		} else if (sentCount > 1) {
			progressValue = 0;
			if (100 % sentCount != 0) {
				progressMax = 100 / sentCount + 1;
			} else {
				progressMax = 100 / sentCount;
			}
			if (progressMax < progressStep) {
				progressStep = progressMax / 3;
			}
			sendProgressBar.setProgress(progressValue);
			animHandler.post(progressRunnable);
		}

		// Registered on mActivity rather than the view, so unregisterReceiver must run before the
		// activity goes away; a registration failure is caught and logged.
		if (sendStateReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(SmsReceiverService.SMS_SENT_ACTION);
			sendStateReceiver = new SendStateReceiver(this);
			if (DebugLog.DEBUG)
				logMessage("showProgress",
						"registerReceiver().....sendStateReceiver......");
			try {
				mActivity.registerReceiver(sendStateReceiver, filter);
			} catch (Exception e) {
				if (DebugLog.DEBUG)
					logMessage("showProgress", "registerReceiver()..e="
							+ e.getMessage());
				if (DebugLog.DEBUG)
					DebugLog.logError("error",
							"registerReceiver()..e=" + e.getMessage());
			}
		}
		// Listens for the transaction-completed action; MmsSendStateReceiver reads its state
		// extra.
		if (mmsSendStateReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.TRANSACTION_COMPLETED_ACTION");
			mmsSendStateReceiver = new MmsSendStateReceiver(this);
			try {
				if (DebugLog.DEBUG)
					logMessage("showProgress",
							"registerReceiver()...mmsSendStateReceiver........");
				mActivity.registerReceiver(mmsSendStateReceiver, filter);
			} catch (Exception e) {
				logMessage("showProgress", "registerReceiver(). mms. e="
						+ e.getMessage());
				if (DebugLog.DEBUG)
					DebugLog.logError("error", "registerReceiver(). mms .e="
							+ e.getMessage());
			}
		}
	}
		  
    /**
     * Receives the send results, the delayed receiver registration and the no-result timeout; it
     * is built with this bar, as animHandler is.
     */
    public WeakHandler myMessageHandler = new ProgressHandler(this,this);

	/**
	 * Progress counters shared with progressRunnable and reset by initProgress and hideProgress.
	 */
	int progressValue = 0;
	int progressMax = 100;
	int progressStep = 3;
	int progressIncrement = 1;

	int stepTime = 100;
	// 当发送信息时，让其有动画效果发送
	Runnable progressRunnable = new ProgressRunnable(this);

    /**
     * Cancels the timeout, resets the counters, hides the bar and restores savedTitle if one
     * exists. Unlike hideProgress, it never asks the activity to rebuild the title.
     */
    public void initProgress(){
    	myMessageHandler.removeMessages(NO_RESULT_HIDE_PROGRESS);
		progressValue = 0;
		progressMax = 100;
		progressIncrement = 1;
		sendProgressBar.setProgress(progressValue);
	    sendProgressBar.setVisibility(View.GONE);
        if (savedTitle != null){
        	setTitle(savedTitle);
        }

    }

    // Hides the progress bar and restores the title shown before sending
    void hideProgress() {
        // If the title saved before sending was the new-message text, the activity clears
        // mIsNewMessage and rebuilds the title from its recipients instead of restoring the saved
        // text.
        myMessageHandler.removeMessages(NO_RESULT_HIDE_PROGRESS);
        progressValue = 0;
        progressMax = 100;
        progressIncrement = 1;
        sendProgressBar.setProgress(progressValue);
        sendProgressBar.setVisibility(View.GONE);
        if (appContext.getResources().getString(R.string.em_new_message).equals(savedTitle)) {
            mActivity.mIsNewMessage = false;
            mActivity.updateTitle(mActivity.getRecipients());
        } else {
            setTitle(savedTitle);
        }
    }
    
    /**
     * Each receiver is removed in its own try block, so a failure on one does not skip the others.
     * A field is nulled only after a successful unregister, which lets showProgress register it
     * again later.
     */
    public void unregisterReceiver(){
        try {	
        	if (sendStateReceiver != null) {
        		if (DebugLog.DEBUG)
        			logMessage("onDetachedFromWindow","unregisterReceiver().....sendStateReceiver......");
        		mActivity.unregisterReceiver(sendStateReceiver);
        		sendStateReceiver = null;
        	}
        } catch (Exception e) {
        	if (DebugLog.DEBUG)
        		logMessage("onDetachedFromWindow","unregisterReceiver()... . .e="+ e.getMessage());
        	if (DebugLog.DEBUG)
        		DebugLog.logError("error", "unregisterReceiver(). . .e="+ e.getMessage());
        }
        
        try {
        	//在detached的时候，注销mmsSendStateReceiver
        	if (mmsSendStateReceiver != null) {
        		if (DebugLog.DEBUG)
        			logMessage("onDetachedFromWindow","unregisterReceiver().....mmsSendStateReceiver......");
        		mActivity.unregisterReceiver(mmsSendStateReceiver);
        		mmsSendStateReceiver = null;
        	}
        } catch (Exception e) {
        	if (DebugLog.DEBUG)
        		logMessage("onDetachedFromWindow","unregisterReceiver().. mms .e="+ e.getMessage());
        	if (DebugLog.DEBUG)
        		DebugLog.logError("error", "unregisterReceiver(). mms .e="+ e.getMessage());
        }
        
        try {
        	if (mShowReceiver != null) {
        		if (DebugLog.DEBUG)
        			logMessage("onDetachedFromWindow","unregisterReceiver().....mShowReceiver......");
        		mActivity.unregisterReceiver(mShowReceiver);
        		mShowReceiver = null;
        	}
        } catch (Exception e) {
        	if (DebugLog.DEBUG)
        		logMessage("onDetachedFromWindow","unregisterReceiver().. mms .e="+ e.getMessage());
        	if (DebugLog.DEBUG)
        		DebugLog.logError("error", "unregisterReceiver(). mms .e="+ e.getMessage());
        }
    }

    /**
     * The receivers belong to the activity, so they are removed when the bar leaves the window,
     * and the progress state is then reset.
     */
    @Override  
    protected void onDetachedFromWindow() {
        unregisterReceiver();
        initProgress();
        super.onDetachedFromWindow();  
    }
    
    /**
     * Sends debug output through DebugLog under one tag, with the action name as a prefix.
     */
    static void logMessage(String action, String msg) {
    	DebugLog.debug("yyy", action + "()" + "-------" + msg);
    }

    
    /**
     * The arrows already carry mButtonPadding on both sides from onFinishInflate, so the buttons
     * drop their left padding while the arrow shows and take mButtonPadding themselves when it is
     * hidden.
     */
    public void setArrowLeftVisible(int visibility){
    	leftArrow.setVisibility(visibility);
    	leftArrowAlpha.setVisibility(visibility);
    	if(visibility == View.VISIBLE){
    		leftButton.setPadding(0, 0, 0, 0);
    		leftButtonAlpha.setPadding(0, 0, 0, 0);
    	}else{
    		leftButton.setPadding(mButtonPadding, 0, 0, 0);
    		leftButtonAlpha.setPadding(mButtonPadding, 0, 0, 0);
    	}
    }

    /**
     * Turns the result code of an SMS-sent broadcast into a handler message: RESULT_OK becomes
     * SMS_SEND_SUCCESS, the four SmsManager errors become codes 1 to 4, and any other code posts
     * nothing.
     */
    public static class SendStateReceiver extends BroadcastReceiver
    {
      final NavigateTitleBar7 titleBar;

      public SendStateReceiver(NavigateTitleBar7 bar)
      {
        this.titleBar = bar;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
        String sendStatus = "Send Sms information: ";
        switch (getResultCode())
        {
        default:
          break;
        case Activity.RESULT_OK:
          sendStatus += "send successful";
          this.titleBar.myMessageHandler.sendEmptyMessage(NavigateTitleBar7.SMS_SEND_SUCCESS);
          break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          sendStatus += "send failed, generic failure";
          this.titleBar.myMessageHandler.sendEmptyMessage(1);
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          sendStatus += "send failed, no service";
          this.titleBar.myMessageHandler.sendEmptyMessage(2);
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          sendStatus += "send failed, null pdu";
          this.titleBar.myMessageHandler.sendEmptyMessage(3);
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          sendStatus += "send failed, radio is off";
          this.titleBar.myMessageHandler.sendEmptyMessage(4);
        }
        if (DebugLog.DEBUG)
        	NavigateTitleBar7.logMessage("SendStateReceiver", sendStatus);
      }
    }

    /**
     * Reads the state extra, using 2 when it is absent; state 1 posts MMS_SEND_SUCCESS and every
     * other value posts MMS_SEND_FAILD.
     */
    public static class MmsSendStateReceiver extends BroadcastReceiver
    {
      final NavigateTitleBar7 titleBar;

      public MmsSendStateReceiver(NavigateTitleBar7 bar)
      {
        this.titleBar = bar;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
        int state = intent.getIntExtra("state", 2);
        switch (state)
        {
        default:
          this.titleBar.myMessageHandler.sendEmptyMessage(NavigateTitleBar7.MMS_SEND_FAILD);
          if (DebugLog.DEBUG)
        	  NavigateTitleBar7.logMessage("MmsSendStateReceiver", "mms send faild!");
        	break;
        case 1:
          this.titleBar.myMessageHandler.sendEmptyMessage(NavigateTitleBar7.MMS_SEND_SUCCESS);
          if (DebugLog.DEBUG)
        	  NavigateTitleBar7.logMessage("MmsSendStateReceiver", "mms send success!");
        }
      }
    }

    /**
     * Restarts the progress display in its blue form; initProgress runs first, so showProgress
     * starts from zero with the saved title restored.
     */
    public static class ShowProgressReceiver extends BroadcastReceiver
    {
    	final NavigateTitleBar7 titleBar;

    	public ShowProgressReceiver(NavigateTitleBar7 bar)
    	{
    		this.titleBar = bar;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		this.titleBar.initProgress();
    		this.titleBar.showProgress(true);
    	}
    }
}
