/*
 * Base handler that hands an AutoJoinAccActivity to WeakHandler as its owner.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class AutoJoinBaseHandler extends WeakHandler {

	AutoJoinBaseHandler(AutoJoinAccActivity owner) {
		super(owner);
	}

}
