/*
 * Three-action popup with a pointing arrow, set up like SmartPopupWindow. The reflective
 * scroll-listener swap is done inline, wrapping the original in a TriButtonScrollListener on API
 * levels below 14. showAt computes the arrow position and offsets from the anchor's and content's
 * sizes, then shows the window as a dropdown.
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

public final class TriButtonPopupWindow extends PopupWindow {
    
	private PositionSmartPopupView3 popupView = null;

	private Context context = null;

	/**
	 * Only 0 is ever assigned in this class, so showAt places the popup above the anchor with the
	 * arrow at position 1.
	 */
	private int mode = 0;

	private int yOffset = 0;
	private int xOffset = 0;

	public TriButtonPopupWindow(Context context, String text1, String text2,
			String text3, OnClickListener listener1, OnClickListener listener2,
			OnClickListener listener3) {
		super(context);
		
		this.context = context;
		
		popupView = new PositionSmartPopupView3(this.context, text1, text2,
				text3, listener1, listener2, listener3);
		setContentView(popupView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 设置好参数之后再show
		setOutsideTouchable(true);
		
		if (Build.VERSION.SDK_INT < 14) {
			
			// Any failure here is printed and the original listener stays installed.
			try {
				Field mAnchorField = PopupWindow.class
						.getDeclaredField("mAnchor");
				mAnchorField.setAccessible(true);
				
				Field mOnScrollChangedListenerField = PopupWindow.class
						.getDeclaredField("mOnScrollChangedListener");
				mOnScrollChangedListenerField.setAccessible(true);
				
				OnScrollChangedListener originalListener = (OnScrollChangedListener) mOnScrollChangedListenerField
						.get(this);
				
				mOnScrollChangedListenerField.set(this,
						new TriButtonScrollListener(this, mAnchorField,
								this, originalListener));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按一定的偏移显示在指定view的位置。<br>
	 */
	public final void showAt(View v) {

		int viewWidth = v.getRight() - v.getLeft();
		int viewHeight = v.getBottom() - v.getTop();

		int selfWidth = popupView.getViewWidth();
		int selfHeight = popupView.getViewHeight();

		switch (mode) {
		case 0:
			// 显示在控件之上,箭头在下

			popupView.setTriPos(1);

			// An anchor 100 tall and a popup 60 tall give -160: up past the anchor, then up by the
			// popup's own height.
			yOffset = -viewHeight - selfHeight;
			break;

		case 1:

			popupView.setTriPos(1);

			break;
		case 2:
			popupView.setTriPos(0);

			yOffset = 0;
			break;

		}

		if (viewWidth > selfWidth) {
			// 方向为下的情况下左右要居中显示
			popupView.setTriX(popupView.getViewWidth() / 2);

			xOffset = (int) ((viewWidth - selfWidth) / 2);

		} else {
			// An anchor no wider than the popup aligns to the side it sits on. The side is judged
			// by comparing its left edge with half the value DisplayUtil.getShortSide returns.
			// Right-side anchors get a negative or zero x offset.
			if (v.getLeft() < DisplayUtil.getShortSide(context) / 2) {
				// 显示左侧

				popupView.setTriX(viewWidth / 2);

				xOffset = 0;
			} else {
				// 显示右侧
				popupView.setTriX(selfWidth - viewWidth / 2);

				xOffset = viewWidth - selfWidth;
			}
		}

		showAsDropDown(v, xOffset, yOffset);
		update();
	}
	
	public final void resetMode() {
		mode = 0;
	}
	
}
