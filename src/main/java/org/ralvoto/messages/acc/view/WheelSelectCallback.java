/*
 * Notified when a WheelSelectItemView opens or closes its wheel on a tap.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

public abstract interface WheelSelectCallback {
	public abstract void onWheelShown(View view);

	public abstract void onWheelHidden();
}
