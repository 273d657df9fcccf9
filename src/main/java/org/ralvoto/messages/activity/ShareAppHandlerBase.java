package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ShareAppHandlerBase extends WeakHandler {

    ShareAppHandlerBase(final GuideShareAppActivity activity) {
        super(activity);
    }
}
