package org.ralvoto.messages.widget;


/**
 * Holds the title bar through the display WeakHandler; the handlers fetch it with getObject().
 */
class WeakHandler extends cn.belrotor.ioslikeui.display.WeakHandler {
	WeakHandler(NavigateTitleBar7 titleBar) {
		super(titleBar);
	}
}
