/*
 * A ScrollView that, while touch events pass through its intercept step, records which axis the
 * current gesture is moving along, using the system touch slop as the threshold. scrollDirection
 * is 0 at gesture start, becomes 1 for a mostly horizontal move or -1 for a mostly vertical one,
 * keeps that value until the finger lifts or the gesture is cancelled, and the method returns
 * false in every case.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Scroller;

public class MultiScroll extends ScrollView {
	private int scrollDirection=0;
	private float touchStartX;
	private float touchStartY;
	/**
	 * Scaled system distance a finger must travel before a move counts, read once in init.
	 */
	private int touchSlop;
	public MultiScroll(Context context) {
		super(context);
		init();
	}

	public MultiScroll(Context context, AttributeSet arrts) {
		super(context, arrts);
		init();
	}

	public MultiScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		new Scroller(getContext());
	    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	    WindowManager wm =(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
	    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
	    touchSlop = configuration.getScaledTouchSlop();
	    configuration.getScaledMaximumFlingVelocity();
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {  
        case MotionEvent.ACTION_DOWN: {
            scrollDirection=0;
            touchStartY = ev.getY();  
            touchStartX = ev.getX();  
            break;  
        }        
        case MotionEvent.ACTION_MOVE: {  
            // Once an axis has been chosen it stays fixed for the rest of the gesture.
            if(scrollDirection==1||scrollDirection==-1)
            	break;
            float xMove = ev.getX();  
            int moveDistanceX = (int) Math.abs(xMove - touchStartX);  
            boolean isRightScroll = moveDistanceX > touchSlop?true:false;
            float yMove = ev.getY();  
            int moveDistanceY = (int) Math.abs(yMove - touchStartY);  
            boolean isVirticalScroll = moveDistanceY > touchSlop?true:false;
            if(isRightScroll){
	            // Ties go horizontal: with a slop of 8, dx 20 and dy 5 give 1, while dx 5 and dy
	            // 20 give -1.
	            if(moveDistanceX >= moveDistanceY){
	            	scrollDirection = 1;
	            }
	            // The start point moves only after the slop is passed, so later moves are measured
	            // from there rather than from the down position.
	            touchStartX = xMove; 
            }
            if(isVirticalScroll){
	            if(moveDistanceY>moveDistanceX){
	            	scrollDirection = -1;
	            }
	            touchStartY = yMove; 
            }
            break;  
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: 
        	scrollDirection=0;
        	break;
		}  

		// Never intercepting leaves the gesture with the touched child view.
		return false; 
	}
	

}
