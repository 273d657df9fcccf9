package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class RalvotoIdHandlerBase extends WeakHandler {

    RalvotoIdHandlerBase(final GuideRalvotoIdActivity activity) {
        super(activity);
    }
}
