/*
 * Hands a RecipientsLayout to WeakHandler, and subclasses read it back through getObject().
 */
package org.ralvoto.messages.widget;

import cn.belrotor.ioslikeui.display.WeakHandler;

class WeakLayoutHandler extends WeakHandler {

    WeakLayoutHandler(RecipientsLayout weakobj) {
        super(weakobj);
    }

}
