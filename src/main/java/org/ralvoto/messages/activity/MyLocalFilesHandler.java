package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Weak-referencing handler base for MyLocalFilesActivity.
 */
class MyLocalFilesHandler extends WeakHandler {
    MyLocalFilesHandler(MyLocalFilesActivity activity) {
        super(activity);
    }
}
