/*
 * Common base of the key handlers, binding each one to a user ID activity.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class OperationCallback extends WeakHandler {
    OperationCallback(MyKeysUserIdActivity activity) {
        super(activity);
    }
}
