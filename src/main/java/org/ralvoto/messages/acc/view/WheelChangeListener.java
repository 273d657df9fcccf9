package org.ralvoto.messages.acc.view;

import org.ralvoto.messages.wheel.OnWheelChangedListener;

/**
 * Keeps the owner's position and value text in step with the wheel. It assumes items covers every
 * position the wheel reports.
 */
final class WheelChangeListener implements OnWheelChangedListener {
	WheelChangeListener(WheelSelectItemView view) {
		owner = view;
	}

	public final void onValueChanged(int position) {
		owner.position = position;
		owner.valueView.setText(owner.items[position]);
		// A value has been picked, so the initial placeholder no longer applies
		owner.initResId = 0;
	}

	final WheelSelectItemView owner;
}
