/*
 * A WeakHandler bound to a DecryptEncFileActivity, used as the base for DecryptHandler.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ActivityHandler extends WeakHandler {

    ActivityHandler(DecryptEncFileActivity activity) {
        super(activity);
    }
}
