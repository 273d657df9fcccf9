package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Handler bound to the given activity through WeakHandler; adds no behavior of its own.
 */
class BaseMePageHandler extends WeakHandler {
	BaseMePageHandler(MePageActivity activity2) {
		super(activity2);
	}

}
