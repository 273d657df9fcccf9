/*
 * Handler base that hands its MessageListItem to WeakHandler as the object it is bound to.
 */
package org.ralvoto.messages.ui;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * 消息列表用到的通用handler类
 */
class ListItemHandler extends WeakHandler {

    ListItemHandler(MessageListItem messageListItem) {
        super(messageListItem);
    }
}
