package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Only gives the activity a weak-referenced handler; it defines no message handling itself.
 */
final class ShowBurnPicHandler extends WeakHandler {
		ShowBurnPicHandler(ShowBurnPicActivity activity) {
			super(activity);
		}
	}
