package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * One-button popup (e.g. "Copy" or "Paste"), positioned the same way as SmartPopupWindow's
 * showAt.
 */
public final class BottomDialog extends PopupWindow {

	private final PositionSmartPopupView1 popupView;

	private final Context context;

	private int mode = 0;

	public BottomDialog(Context context, String text, OnClickListener listener) {
		super(context);

		this.context = context;

		popupView = new PositionSmartPopupView1(this.context, text, listener);
		setContentView(popupView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	/**
	 * Shows the popup above the view (mode 0) or below it (mode 2), its arrow pointing at the
	 * view.
	 */
	public final void showAt(View v) {
		int viewWidth = v.getRight() - v.getLeft();
		int viewHeight = v.getBottom() - v.getTop();

		int selfWidth = popupView.getViewWidth();
		int selfHeight = popupView.getViewHeight();

		// Too close to the top of the screen: the popup goes below the view until resetMode.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (location[1] < selfHeight) {
			mode = 2;
		}

		int yOffset;
		int xOffset;
		if (mode == 2) {
			popupView.setTriPos(0);
			yOffset = 0;
		} else {
			popupView.setTriPos(1);
			yOffset = -viewHeight - selfHeight;
		}

		if (viewWidth > selfWidth) {
			popupView.setTriX(selfWidth / 2);
			xOffset = (viewWidth - selfWidth) / 2;
		} else if (v.getLeft() < DisplayUtil.getShortSide(context) / 2) {
			popupView.setTriX(viewWidth / 2);
			xOffset = 0;
		} else {
			popupView.setTriX(selfWidth - viewWidth / 2);
			xOffset = viewWidth - selfWidth;
		}

		showAsDropDown(v, xOffset, yOffset);
		update();
	}

	/** Back to showing above the view. */
	public final void resetMode() {
		mode = 0;
	}
}
