/*
 * Base WeakHandler over a ConversationListItem; SlideHandler2 extends it and reads the item back
 * through getObject.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ConversationItemHandler extends WeakHandler {

    ConversationItemHandler(ConversationListItem item) {
        super(item);
    }

}
