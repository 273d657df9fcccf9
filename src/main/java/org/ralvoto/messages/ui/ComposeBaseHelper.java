package org.ralvoto.messages.ui;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Base of the compose screen's handlers: holds the activity weakly, so a pending message does
 * not keep a closed screen alive.
 */
class ComposeBaseHelper extends WeakHandler {
    ComposeBaseHelper(ComposeMessageActivity activity) {
        super(activity);
    }
}
