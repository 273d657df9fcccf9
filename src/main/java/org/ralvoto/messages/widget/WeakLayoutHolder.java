package org.ralvoto.messages.widget;

import cn.belrotor.ioslikeui.util.WeakHandler7;

/**
 * Holds the layout through WeakHandler7 rather than as a plain field.
 */
final class WeakLayoutHolder extends WeakHandler7 {
	WeakLayoutHolder(MyRelativeLayout layout) {
		super(layout);
	}
}
