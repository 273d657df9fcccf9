/*
 * A dialog for entering a positive count of up to digitCount digits, with plus and minus buttons
 * handled by NumberStepClickListener and cancel and confirm actions supplied by the caller. Views
 * exist only after onCreate, which Dialog runs on the first show(), so showWithListeners shows the
 * dialog before wiring listeners. The caller's confirm listener reads the result through
 * getNumber, which never returns less than 1.
 */
package org.ralvoto.messages.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.StringUtil;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class NumberInputDialog extends Dialog {
	/**
	 * Package-private so NumberStepClickListener can read and rewrite the entered value.
	 */
	EditText numberInput;
	private Button plusButton;
	private Button minusButton;
	private TextView titleView;
	private TextView sureView;
	private LinearLayout wrapper;
	private boolean dismissable;
	private int digitCount;
	View.OnClickListener clickListener;
	/**
	 * Upper bound for the plus button, computed from digitCount so that it matches the input's
	 * length filter.
	 */
	final int maxValue;
	private final Typeface typeface;

	public NumberInputDialog(Context context) {
		super(context, R.style.rotation_load_dialog);
		this.dismissable = true;
		this.digitCount = 3;
		this.clickListener = new NumberStepClickListener(this);
		this.digitCount = 3;
		int total = 0;
		int digit;
		// largest number with digitCount digits, e.g. 999
		for(digit = 0; digit < this.digitCount; ++digit) {
			// Adds 9 times each power of ten: with 3 digits, 9 + 90 + 900 = 999.
			total = (int)(total + 9.0 * Math.pow(10.0, digit));
		}

		this.maxValue = Integer.MAX_VALUE <= total ? Integer.MAX_VALUE : total;
		Log.d("pandy", "mMax = " + this.maxValue);
		this.typeface = DisplayUtil.getLightTypeface(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.number_input_dialog);
		this.getWindow().getAttributes().gravity = 17;
		// Width is the screen width minus 40, leaving a margin around the dialog.
		this.getWindow().getAttributes().width = MessageUtils2.getScreenWidth(this.getContext()) - 40;
		this.wrapper = (LinearLayout)this.findViewById(R.id.wrapper);
		this.titleView = (TextView)this.findViewById(R.id.tv_cancel);
		this.sureView = (TextView)this.findViewById(R.id.tv_sure);
		this.plusButton = (Button)this.findViewById(R.id.plus);
		this.minusButton = (Button)this.findViewById(R.id.minus);
		this.numberInput = (EditText)this.findViewById(R.id.num);
		this.wrapper.setBackgroundResource(R.drawable.no_border_rounded_dlg_bg);
		this.plusButton.setTypeface(this.typeface);
		this.minusButton.setTypeface(this.typeface);
		this.plusButton.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		this.minusButton.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		this.plusButton.setOnClickListener(this.clickListener);
		this.minusButton.setOnClickListener(this.clickListener);
		// The length filter keeps typed input to digitCount characters, matching maxValue.
		this.numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.digitCount)});
		this.setCancelable(false);
	}

	/**
	 * The title view takes the negative listener and the confirm view takes the positive one.
	 */
	public void showWithListeners(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		this.show();
		this.titleView.setOnClickListener(negativeListener);
		this.sureView.setOnClickListener(positiveListener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if((keyCode == 4 && event.getRepeatCount() == 0 && !this.dismissable)) {
			super.dismiss();
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns 1 for empty input or for a value of zero or below; otherwise returns the parsed
	 * number, e.g. "042" gives 42.
	 */
	public int getNumber() {
		int number = 1;
		if(!StringUtil.isEmpty(this.numberInput.getText())) {
			number = Integer.parseInt(this.numberInput.getText().toString());
			if(number <= 0) {
				number = 1;
			}
		}

		return number;
	}
}
