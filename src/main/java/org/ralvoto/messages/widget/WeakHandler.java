package org.ralvoto.messages.widget;

import cn.belrotor.ioslikeui.util.WeakHandler7;

/**
 * Holds the title bar through WeakHandler7; the handlers fetch it with getObject().
 */
class WeakHandler extends WeakHandler7 {
	WeakHandler(NavigateTitleBar7 titleBar) {
		super(titleBar);
	}
}
