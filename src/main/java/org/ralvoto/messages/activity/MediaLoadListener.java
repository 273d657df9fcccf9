package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Weak-referencing handler base for MyLocalFilesActivity.
 */
class MediaLoadListener extends WeakHandler {
    MediaLoadListener(MyLocalFilesActivity activity) {
        super(activity);
    }
}
