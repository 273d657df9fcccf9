/*
 * Handler base that hands its MessageNoticeListItem to WeakHandler as the object it is bound to.
 */
package org.ralvoto.messages.ui;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * MessageNoticeListItem用的通用Handler类
 */
class MessageNoticeHandlerBase extends WeakHandler {

    MessageNoticeHandlerBase(MessageNoticeListItem messageNoticeListItem) {
        super(messageNoticeListItem);
    }
}
