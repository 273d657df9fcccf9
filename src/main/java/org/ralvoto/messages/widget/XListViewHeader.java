/*
 * A pull-to-refresh header for a list, inflated from xlistview_header into a container that starts
 * at height 0. setVisiableHeight grows the container, and bottom gravity reveals the content from
 * its lower edge. setState moves between normal, ready and refreshing. Refreshing hides the arrow
 * and runs the frame-animated progress. Normal and ready show the arrow, which turns up 180
 * degrees on entering ready and back down on returning to normal from ready, and the hint text
 * changes to match. The current state is kept, so a repeated call with the same state does
 * nothing.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages7.R;

public class XListViewHeader extends LinearLayout {
	
	// header view
	private LinearLayout headerContainer;

	// arrow image
	private ImageView arrowView;
	
	// loading
	private ImageView progressView;

	// hints
	private TextView hintView;

	// rotate animation
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	// 状态
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	/**
	 * Starts as NORMAL, so a first setState(STATE_NORMAL) is ignored and the hint keeps its layout
	 * text.
	 */
	private int state = STATE_NORMAL;
	private AnimationDrawable loadingAnimation;

	// 动画时间
	private final int animationDuration = 180;

	public XListViewHeader(Context context) {
		super(context);

		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	private void initView(Context context) {
		// Height 0 keeps the header hidden until setVisiableHeight grows it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerContainer, lp);
		// Bottom gravity pins the content to the lower edge while the container's height changes.
		setGravity(Gravity.BOTTOM);

		// findViewById searches this view's children, which now include the container just added.
		arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressView = (ImageView) findViewById(R.id.xlistview_header_progressbar);
		
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(animationDuration);
		// setFillAfter keeps the arrow at its end angle once the 180 ms animation finishes.
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(animationDuration);
		rotateDownAnimation.setFillAfter(true);
		
		loadingAnimation = (AnimationDrawable) progressView.getBackground();
	}
	
	public void setState(int state) {
		if (state == this.state) {
			// 状态未改变则直接返回
			return ;
		}
		
		if (state == STATE_REFRESHING) {	// 显示进度
			// 隐藏箭头
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			
			// 显示进度
			progressView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		} else {	// 显示箭头
			arrowView.setVisibility(View.VISIBLE);			
			progressView.setVisibility(View.INVISIBLE);
			loadingAnimation.stop();
		}

		switch (state) {
	    case STATE_NORMAL:
		    // Coming back from READY turns the arrow down. Coming back from REFRESHING only clears
		    // any leftover rotation.
		    if (this.state == STATE_READY) {
	    		arrowView.startAnimation(rotateDownAnimation);
		    }
		    if (this.state == STATE_REFRESHING) {
		    	arrowView.clearAnimation();
		    }
		    hintView.setText(R.string.em_xlistview_header_hint_normal);
		    break;
	    case STATE_READY:
		    // Always true at this point, because an unchanged state has already returned.
		    if (this.state != STATE_READY) {
		    	arrowView.clearAnimation();
		    	arrowView.startAnimation(rotateUpAnimation);
		    	hintView.setText(R.string.em_xlistview_header_hint_ready);
		    }
		    break;
	    case STATE_REFRESHING:
		    hintView.setText(R.string.appdownload_loading);
		    break;
	    default:
	    }
		
		// Stored after the switch, because the cases compare against the previous state.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0; for example, -15 becomes 0.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams) headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag behind setVisiableHeight until the next
		// layout pass.
		return headerContainer.getHeight();
	}

}
