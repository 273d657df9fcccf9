/*
 * Base WeakHandler for key list items, built with the PGPKeyListItem it serves.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ItemHandler extends WeakHandler {

	public ItemHandler(PGPKeyListItem listItem) {
		super(listItem);
	}
}
