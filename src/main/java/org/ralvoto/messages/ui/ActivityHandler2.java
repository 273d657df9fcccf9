/*
 * Handler base bound to a slideshow activity, which it passes to the WeakHandler constructor.
 */
package org.ralvoto.messages.ui;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ActivityHandler2 extends WeakHandler {

	ActivityHandler2(SlideshowActivity slideshowActivity) {
        super(slideshowActivity);
    }
}
