package org.ralvoto.messages.wheel;

/**
 * The texts a wheel offers, in order.
 */
public final class WheelAdapter {
	private final String[] items;

	private WheelAdapter(String[] items) {
		this.items = items;
	}

	/** The byte only selects this constructor; its value is not used. */
	public WheelAdapter(String[] items, byte marker) {
		this(items);
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The text at index, or null outside the list. */
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? items[index] : null;
	}
}
