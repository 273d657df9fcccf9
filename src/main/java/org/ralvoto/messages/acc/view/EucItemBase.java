/*
 * Base for per-item handlers; it hands the EucMessageListItem to WeakHandler's constructor.
 */
package org.ralvoto.messages.acc.view;

import cn.belrotor.ioslikeui.display.WeakHandler;

class EucItemBase extends WeakHandler
{
    public EucItemBase(EucMessageListItem item)
    {
        super(item);
    }
}
