/*
 * Base handler that gives a ComposeFragment to WeakHandler, so subclasses can read it back with
 * getObject and check it for null.
 */
package org.ralvoto.messages.acc.chat;

import cn.belrotor.ioslikeui.display.WeakHandler;

class FragmentRefHandler extends WeakHandler {

	public FragmentRefHandler(ComposeFragment ref) {
		super(ref);
	}
	
}
