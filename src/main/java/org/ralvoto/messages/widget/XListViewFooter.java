/*
 * A footer view for a list's load-more row, inflated from xlistview_footer. setState, normal and
 * loading switch between a hint text and a frame-animated progress image. hide, show and the
 * bottom-margin methods resize the inner content view. Every public method reads views found in
 * initView, and the progress image's background must be an AnimationDrawable.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages7.R;

public class XListViewFooter extends LinearLayout {
	/**
	 * States for setState. Any value other than READY or LOADING shows the "more" text.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private Context context;

	private View contentView;
	private ImageView progressView;
	private TextView hintView;
	private AnimationDrawable loadingAnimation = null;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setState(int state) {
		// Resets both views first, so each state starts with everything hidden and the animation
		// stopped.
		hintView.setVisibility(View.INVISIBLE);
		loadingAnimation.stop();
		progressView.setVisibility(View.INVISIBLE);

		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.em_xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressView.setVisibility(View.VISIBLE);
			
			loadingAnimation.start();
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.ed_more);
		}
	}
	
	public void setBottomMargin(int height) {
		// Negative values are ignored, leaving the previous margin.
		if (height < 0) return ;
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		// The cast expects the content view's layout params to be LinearLayout.LayoutParams, as
		// set by its parent in the layout.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	/***
	 * normal status
	 */
	public void normal() {
		hintView.setVisibility(View.VISIBLE);
		loadingAnimation.stop();
		// Hides the progress with GONE rather than INVISIBLE, and leaves the hint text as it was.
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * loading status 
	 */
	public void loading() {
		hintView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
	}
	
	/**
	 * hide footer when disable pull load more
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// Height 0 collapses only the content view; show restores it to WRAP_CONTENT.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
	
	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent, so the layout params are set after the view is added.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressView = (ImageView) moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		// Throws ClassCastException if the progress image's background is not an
		// AnimationDrawable.
		loadingAnimation = (AnimationDrawable) progressView.getBackground();
	}

}
