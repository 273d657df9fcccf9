/*
 * Binds the WeakHandler base to a MyNumberActivity and adds no behavior of its own.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class NumberActivityBase extends WeakHandler {

	NumberActivityBase(MyNumberActivity myNumberActivity2) {
		super(myNumberActivity2);
	}
}
