/*
 * Popup window with a pointing arrow, built from either a two-action or a three-action content
 * view. Both constructors size the window to its content, give it a transparent background and
 * outside touch. On API levels below 14 they also replace PopupWindow's private scroll listener
 * with an AnchorScrollListener that wraps the original. Callers set the mode or y offset first and
 * then call showAt. showAt derives the arrow position and both offsets from the anchor's and
 * content's sizes and shows the window as a dropdown.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.PopupWindow;

import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.lang.reflect.Field;

public final class SmartPopupWindow extends PopupWindow {
	
	/**
	 * Selects placement in showAt: 0 puts the popup above the anchor, 1 keeps the current y
	 * offset, and 2 puts it directly below. Other values leave both the arrow and the y offset as
	 * they were.
	 */
	private int mode = 0;
	/**
	 * Offsets persist between showAt calls, so mode 1 reuses whatever yOffset last held.
	 */
	private int yOffset=0;
	private int xOffset =0;
	
	private PositionSmartPopupView popupView =null;
	private Context context = null;

	public SmartPopupWindow(Context context, String title, String subtitle,
			OnClickListener resendListener, OnClickListener forwardListener) {
		super(context);

		this.context = context;

		popupView = new PositionSmartPopupView2(this.context, title, subtitle,
				resendListener, forwardListener);

		setContentView(popupView);

		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置好参数之后再show
		setOutsideTouchable(true);

		// 设置scroll监听
		PopupWindow popupWindow = this;
		
		hookScrollListener(popupWindow);

	}

    private void hookScrollListener(PopupWindow popupWindow){
    	
		// 设置scroll监听
		if (Build.VERSION.SDK_INT < 14) {
			// Any reflection failure, such as a missing field, is printed and leaves the original
			// listener in place.
			try {
				Field mAnchorField = PopupWindow.class
						.getDeclaredField("mAnchor");
				mAnchorField.setAccessible(true);

				Field mOnScrollChangedListenerField = PopupWindow.class
						.getDeclaredField("mOnScrollChangedListener");
				mOnScrollChangedListenerField.setAccessible(true);

				OnScrollChangedListener originalListener = (OnScrollChangedListener) mOnScrollChangedListenerField
						.get(popupWindow);

				mOnScrollChangedListenerField.set(popupWindow,
						new AnchorScrollListener(this, mAnchorField,
								popupWindow, originalListener));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
    }
	
	public SmartPopupWindow(Context context, String title, String subtitle,
			String subtitle2, OnClickListener resendListener,
			OnClickListener forwardListener, OnClickListener copyListener) {
		super(context);

		this.context = context;

		popupView = new PositionSmartPopupView3(this.context, title, subtitle,
				subtitle2, resendListener, forwardListener, copyListener);

		setContentView(popupView);

		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置好参数之后再show
		setOutsideTouchable(true);
		
		// 设置scroll监听
		PopupWindow popupWindow = this;
		
		hookScrollListener(popupWindow);
		
	}

	
	/**
	 * 按一定的偏移显示在指定view的位置。<br>
	 */
	public final void showAt(View v){

		int viewWidth = v.getRight()-v.getLeft();
		int viewHeight = v.getBottom()-v.getTop();
		
		int selfWidth = popupView.getViewWidth();
		int selfHeight = popupView.getViewHeight();
		
		switch(mode){
			case 0:{
				// 显示在控件之上,箭头在下
				popupView.setTriPos(1);
				// Shifts the popup up by anchor height plus popup height so that it ends at the
				// anchor's top. An anchor 100 tall and a popup 60 tall give -160.
				yOffset = -viewHeight-selfHeight;
			}break;
			case 1:{
				popupView.setTriPos(1);
			}break;
			case 2:{
				popupView.setTriPos(0);
				yOffset = 0;
			}break;
		}
		
		if(viewWidth>selfWidth){
			// 方向为下的情况下左右要居中显示
			popupView.setTriX(popupView.getViewWidth()/2);
			// When the anchor is wider than the popup, the popup is centred on it. An anchor of
			// 300 and a popup of 200 give an offset of 50 with the arrow at 100.
			xOffset = (int)( (viewWidth-selfWidth)/2 );
		}else{
			if(v.getLeft()<DisplayUtil.getShortSide(context)/2){
				// 显示左侧
				popupView.setTriX(viewWidth/2);
				xOffset = 0;
			}else{
				// 显示右侧
				popupView.setTriX(selfWidth-viewWidth/2);
				// Right-aligns the popup with the anchor. An anchor of 80 and a popup of 200 give
				// an offset of -120 and an arrow at 160, over the anchor's centre.
				xOffset = viewWidth-selfWidth;
			}
		}
		
		showAsDropDown(v, xOffset, yOffset);
		
		update();
		
	}
	
	public final void setMode(int mode){
		this.mode= mode;
	}
	
	public final void setYOffset(int offset){
		yOffset = offset;
	}
	
}
