package org.ralvoto.messages.widget;


/**
 * Holds the layout through the display WeakHandler rather than as a plain field.
 */
final class WeakLayoutHolder extends cn.belrotor.ioslikeui.display.WeakHandler {
	WeakLayoutHolder(MyRelativeLayout layout) {
		super(layout);
	}
}
