package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * Popup with a row of count buttons and an arrow, shown above (position 0) or below
 * (position 2) a view.
 */
public final class CustomPopupWindow extends PopupWindow {

	private final IosLikePopupViewN rowView;
	private final PositionSmartPopupView1 singleView;
	private int position = 0;

	public CustomPopupWindow(Context context, int count, String[] labels, OnClickListener[] listeners) {
		super(context);
		// The row view needs two buttons at least; a single one gets the one-button view.
		if (count > 1) {
			rowView = new IosLikePopupViewN(context, count, labels, listeners);
			singleView = null;
			setContentView(rowView);
		} else {
			rowView = null;
			singleView = new PositionSmartPopupView1(context, labels[0], listeners[0]);
			setContentView(singleView);
		}
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void showAt(View v) {
		int viewWidth = v.getRight() - v.getLeft();
		int viewHeight = v.getBottom() - v.getTop();
		int triPos = position == 2 ? 0 : 1;
		int selfWidth;
		int selfHeight;
		if (rowView != null) {
			rowView.setTriPos(triPos);
			selfWidth = rowView.getViewWidth();
			selfHeight = rowView.getViewHeight();
		} else {
			singleView.setTriPos(triPos);
			singleView.setTriX(Math.min(viewWidth, singleView.getViewWidth()) / 2);
			selfWidth = singleView.getViewWidth();
			selfHeight = singleView.getViewHeight();
		}
		int yOffset = position == 2 ? 0 : -viewHeight - selfHeight;
		int xOffset = (viewWidth - selfWidth) / 2;
		showAsDropDown(v, xOffset, yOffset);
		update();
	}
}
