/*
 * A settings row with a title and a value that shows or hides a WheelView picker below it when
 * tapped. setWheelArray supplies the items and registers a WheelChangeListener, which writes each
 * picked position and its text back into this view and clears initResId. Child views are looked up
 * in onFinishInflate, so the other setters rely on the view having been inflated from layout XML
 * first. A WheelSelectCallback, if set, is told about taps that open or close the wheel.
 */
package org.ralvoto.messages.acc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;

import org.ralvoto.messages.wheel.WheelAdapter;
import org.ralvoto.messages.wheel.WheelView;
import org.ralvoto.messages7.R;

public class WheelSelectItemView extends LinearLayout implements
		android.view.View.OnClickListener {
	private View editLayout;
	TextView valueView;
	private TextView titleView;

	private WheelView wheelView;
	private boolean wheelEnabled = true;

	private View topLine;
	private View midLine;
	private View bottomLine;

	/**
	 * Index into items; setPosition may store a value that is out of range for items.
	 */
	int position;
	String[] items;
	/**
	 * Non-zero while a placeholder string resource set by setInitResId is still shown; the wheel
	 * listener resets it to 0.
	 */
	int initResId;

	private WheelSelectCallback callback;

	/**
	 * The layout is inflated with this view as its parent, so its children become this row's
	 * children.
	 */
	public WheelSelectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.wheel_select_item_view,
				this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		topLine = findViewById(R.id.edit_top_line);
		midLine = findViewById(R.id.edit_mid_line);
		bottomLine = findViewById(R.id.edit_bottom_line);

		editLayout = findViewById(R.id.edit_layout);
		titleView = (TextView) findViewById(R.id.edit_title);
		valueView = (TextView) findViewById(R.id.edit_value);
		wheelView = (WheelView) findViewById(R.id.wheelview);
		// TEXT_SIZE is assigned through the class, so it is a static value shared by every
		// WheelView.
		WheelView.TEXT_SIZE = IosLikeConstant.ITEM_TEXT_SIZE;
		wheelView.setVisibleItems(5); // Number of items
		wheelView.setCyclic(true); // Can be cyclic

		editLayout.setOnClickListener(this);
		valueView.setOnClickListener(this);

		// The title gets text size, height and left padding; the value gets only height and text
		// size.
		setViewParams(titleView);
		valueView.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		setViewSize(valueView);
	}

	private void setViewParams(TextView view) {
		setViewSize(view);
		setViewHeight(view);
		setViewMarginLeft(view);
	}

	private void setViewSize(TextView view) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
	}

	private void setViewHeight(TextView view) {
		view.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
	}

	/**
	 * The indent is applied as left padding, not as a layout margin.
	 */
	private void setViewMarginLeft(View view) {
		view.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, 0);
	}

	/**
	 * Call after inflation; each call registers one more change listener on the wheel.
	 */
	public void setWheelArray(String[] array) {
		items = array;
		this.wheelView.setAdapter(new WheelAdapter(items, (byte) 0));

		this.wheelView.addChangingListener(new WheelChangeListener(this));
	}

	public WheelView getWheelView() {
		return wheelView;
	}

	public void setTitle(int textResId) {
		titleView.setText(textResId);
	}

	public void setWheelEnabled(boolean enabled) {
		this.wheelEnabled = enabled;
	}

	public void setPosition(int position) {
		this.position = position;
		// Example: with three items, position 3 is stored, but the wheel and the text are left
		// unchanged.
		if (items != null && items.length > position) {
			wheelView.setCurrentItem(position);
			this.valueView.setText(items[position]);
		}
	}

	/**
	 * True only while a placeholder from setInitResId remains; setPosition does not clear it, and
	 * only a wheel change does.
	 */
	public boolean isWasUnSelected() {
		return !(initResId == 0);
	}

	public void setInitResId(int resId) {
		initResId = resId;
		valueView.setText(resId);
	}

	/**
	 * Unlike setInitResId, this leaves initResId unchanged, so isWasUnSelected is not affected.
	 */
	public void setEditValueText(int resId) {
		valueView.setText(resId);
	}

	public int getPosition() {
		return position;
	}

	public void setTopLineVisibility(int toplineVisibility) {
		topLine.setVisibility(toplineVisibility);
	}

	public void setMidLineVisibility(int mdiLineVisibility) {
		midLine.setVisibility(mdiLineVisibility);
	}

	public void setBottomLineVisibility(int bottomLineVisibility) {
		bottomLine.setVisibility(bottomLineVisibility);
	}

	public void onClick(View v) {
		// A disabled row ignores taps but keeps whatever wheel state it had.
		if (!wheelEnabled) {
			return;
		}

		switch (v.getId()) {
		case R.id.edit_layout:
		case R.id.edit_value:

			// The bottom line is shown and hidden together with the wheel.
			if (wheelView.getVisibility() == View.VISIBLE) {
				wheelView.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);

				if (this.callback != null) {
					callback.onWheelHidden();
				}
			} else {
				wheelView.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
				if (this.callback != null) {
					callback.onWheelShown(this);
				}
			}
			break;
		}
	}

	public void setCallLisenter(WheelSelectCallback listener) {
		this.callback = listener;
	}

	/**
	 * Unlike a tap, hiding the wheel this way does not notify the callback.
	 */
	public void hideWheel() {
		wheelView.setVisibility(View.GONE);
		bottomLine.setVisibility(View.GONE);
	}

	public boolean isShownWheel() {
		return wheelView.getVisibility() == View.VISIBLE ? true : false;
	}

}
