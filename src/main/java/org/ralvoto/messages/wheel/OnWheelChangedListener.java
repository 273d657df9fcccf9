package org.ralvoto.messages.wheel;

/**
 * Told the index of the item a wheel has come to rest on.
 */
public interface OnWheelChangedListener {
	void onValueChanged(int newValue);
}
