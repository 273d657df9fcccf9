/*
 * WeakHandler subtype bound to ImportFromKeyServerActivity; the import progress and key search
 * handlers extend it.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ActivityWeakHandler extends WeakHandler {
    ActivityWeakHandler(ImportFromKeyServerActivity importFromKeyServerActivity) {
        super(importFromKeyServerActivity);
    }
}
