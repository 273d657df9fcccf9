/*
 * Common base for the key detail handlers: it passes MyKeyDetailActivity to WeakHandler, and
 * subclasses get it back through getObject.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class KeyDetailHandlerBase extends WeakHandler {
    KeyDetailHandlerBase(MyKeyDetailActivity context) {
        super(context);
    }
}
