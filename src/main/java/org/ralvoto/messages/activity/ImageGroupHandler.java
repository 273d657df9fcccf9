package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Weak-referencing handler base for the image group screen.
 */
class ImageGroupHandler extends WeakHandler {

	ImageGroupHandler(MyLocalImageGroupFilesActivity activity) {
		super(activity);
	}

}
