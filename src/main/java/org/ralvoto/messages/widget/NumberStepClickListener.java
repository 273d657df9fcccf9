/*
 * Steps the dialog's number by one on plus or minus, treating empty input as 0 and keeping the
 * value between 1 and the dialog's maxValue.
 */
package org.ralvoto.messages.widget;

import android.view.View;

import app.text.StringUtil;

import org.ralvoto.messages7.R;

final class NumberStepClickListener implements View.OnClickListener {
	final NumberInputDialog dialog;

	NumberStepClickListener(NumberInputDialog inputDialog) {
		super();
		this.dialog = inputDialog;
	}

	@Override
	public void onClick(View clicked) {
		int value;
		if(StringUtil.isEmpty(this.dialog.numberInput.getText().toString())) {
			value = 0;
		}
		else {
			value = Integer.parseInt(this.dialog.numberInput.getText().toString());
		}

		switch(clicked.getId()) {
			case R.id.minus: {
				// A value of 1 stays at 1 on minus; zero or below resets to 1.
				if(value > 0) {
					if(value > 1) {
						this.dialog.numberInput.setText(String.valueOf(value - 1));
					}
				}
				else {
					this.dialog.numberInput.setText("1");
				}

				return;
			}
			case R.id.plus: {
				if(value > 0) {
					// At maxValue, e.g. 999 for three digits, plus leaves the text unchanged.
					if(value < this.dialog.maxValue) {
						this.dialog.numberInput.setText(String.valueOf(value + 1));
					}
				}
				else {
					this.dialog.numberInput.setText("1");
				}

				return;
			}
			default: {
				return;
			}
		}
	}
}
