package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Weak-referencing handler base for the e-cloud files screen.
 */
class ECloudFilesHandler extends WeakHandler {
    ECloudFilesHandler(ECloudFilesActivity activity) {
        super(activity);
    }
}
