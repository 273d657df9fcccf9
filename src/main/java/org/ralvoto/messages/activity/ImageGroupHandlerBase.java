package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Weak-referencing handler base for the image group screen.
 */
class ImageGroupHandlerBase extends WeakHandler {

	ImageGroupHandlerBase(MyLocalImageGroupFilesActivity activity) {
		super(activity);
	}

}
