/*
 * Handler base that hands its MessageListView to WeakHandler, and HeaderHeightHandler reads it
 * back through getObject.
 */
package org.ralvoto.messages.ui;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * MessageListView类用的通用Handler类
 */
class MessageListViewHandler extends WeakHandler {

    MessageListViewHandler(MessageListView listView) {
        super(listView);
    }
}
