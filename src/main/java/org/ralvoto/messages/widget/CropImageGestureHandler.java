/*
 * WeakHandler subclass built with a CropImageView; it adds no behavior of its own.
 */
package org.ralvoto.messages.widget;

import cn.belrotor.ioslikeui.display.WeakHandler;

final class CropImageGestureHandler extends WeakHandler {
	CropImageGestureHandler(CropImageView view) {
		super(view);
	}
}
