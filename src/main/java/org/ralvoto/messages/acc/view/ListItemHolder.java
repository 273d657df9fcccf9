/*
 * WeakHandler subclass built around one AccPrivateMessageListItem; it adds no behaviour of its
 * own.
 */
package org.ralvoto.messages.acc.view;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ListItemHolder extends WeakHandler {

	public ListItemHolder(AccPrivateMessageListItem pItem)
    {
        super(pItem);
    }
}
