/*
 * WeakHandler base for FavoriteListItem handlers; subclasses read the item back through getObject.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * 收藏条目的handler
 * 
 */
class FavoriteItemHandler extends WeakHandler
{
    /**
     * 创建FavoriteItemHandler的实例
     * 
     * @param item
     *            收藏联系人对象
     */
    FavoriteItemHandler(FavoriteListItem item)
    {
        super(item);
    }
}
