/*
 * Forwards touches that land on a registered WheelView or EditText inside a ScrollView, so the
 * wheel can turn and the field can take focus without the scroll view taking the gesture.
 * onInterceptTouchEvent sends wheel touches to this view's onTouchEvent, which passes them to the
 * wheel, and passes touches on the field straight to it, requesting focus on ACTION_UP. Other
 * touches get normal ScrollView handling. Hit tests compare raw screen coordinates with each
 * view's on-screen location.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.wheel.WheelView;

public class MyScrollView extends ScrollView {

	private WheelView wheelView;
	private EditText editText;

	public MyScrollView(Context context) {
		super(context);
		init(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    /**
     * Chooses which hit test is used for the wheel; the edit text always uses isPointInViewBounds.
     */
    private boolean useOldRange;
	public void setUseOldRang(boolean b){
		useOldRange = b;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// For a touch on the wheel, the wheel's result becomes the intercept result, and true
		// makes the scroll view receive the rest of the gesture in onTouchEvent.
		if ( useOldRange ? isPointInViewBounds(wheelView, ev) : isPointInView(wheelView, ev)) {
			return onTouchEvent(ev);
		}
		if ( isPointInViewBounds(editText, ev) ) {
			editText.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				editText.requestFocus();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		DebugLog.log("qqq", "onTouchEvent().......ev="+ev);
		if (  useOldRange ? isPointInViewBounds(this.wheelView, ev) : isPointInView(this.wheelView, ev) ) {
			ret = this.wheelView.onTouchEvent(ev);
		} else if ( isPointInViewBounds(this.editText, ev)) {
			ret = this.editText.onTouchEvent(ev);
		} else {
			// Exceptions from ScrollView's own handling are printed and the event is reported as
			// not handled.
			try{
				ret = super.onTouchEvent(ev);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Bounds are strict, so a point exactly on the left or top edge counts as outside, and null or
	 * hidden views never match. Example: a view at (100, 200) sized 50x40 matches x in (100, 150)
	 * and y in (200, 240).
	 */
	private static boolean isPointInView(View mView, MotionEvent ev) {
		boolean isInView = false;
		if (mView != null && mView.isShown()) {
			int[] location = new int[2];
			mView.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			float interceptX = ev.getRawX();
			float interceptY = ev.getRawY();
			if (interceptX > location[0]
				&& interceptX < ((left) + (mView.getWidth()))
				&& interceptY > location[1]
				&& interceptY < ((top) + (mView.getHeight())))
			{
				isInView = true;
			}
		}
		return isInView;
	}
	private static boolean isPointInViewBounds(View mView, MotionEvent ev) {
		boolean isInView = false;
		if (mView != null && mView.isShown()) {
			int[] location = new int[2];
			mView.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			float interceptX = ev.getRawX();
			float interceptY = ev.getRawY();
			if (interceptX > location[0]
				&& interceptX < ((left) + (mView.getWidth()))
				&& interceptY > location[1]
				&& interceptY < ((top) + (mView.getHeight()))) {
				isInView = true;
			}
		}
		return isInView;
	}

	/**
	 * Registers the wheel used in the hit tests; while null, touches fall through to the edit text
	 * check or to normal scrolling.
	 */
	public void setSexView(WheelView dateView) {
		this.wheelView = dateView;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}


    private int screenSize;
    private int edgeSize;
    /**
     * edgeSize follows the larger screen dimension: up to 480 gives 0, up to 800 gives 50, and
     * larger gives 100, e.g. 1280x720 gives 100.
     */
    public void init(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenSize = Math.max(dm.widthPixels, dm.heightPixels);
        if (this.screenSize <= 480)
            this.edgeSize = 0;
        else if (this.screenSize <= 800)
            this.edgeSize = 50;
        else
            this.edgeSize = 100;
    }
}
