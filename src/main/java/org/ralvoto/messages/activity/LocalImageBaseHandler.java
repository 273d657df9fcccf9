/*
 * Base handler that registers a ShowLocalImageFlieActivity as its WeakHandler owner.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class LocalImageBaseHandler extends WeakHandler {
	LocalImageBaseHandler(ShowLocalImageFlieActivity owner) {
		super(owner);
	}
	
}
