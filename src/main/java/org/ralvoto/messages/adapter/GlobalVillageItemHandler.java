/*
 * WeakHandler base for GlobalVillageListItemView handlers; GlobalVillageSwipeHandler reads the
 * view back through getObject.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * GlobalVillage的handler类
 * 
 */
class GlobalVillageItemHandler extends WeakHandler
{
    /**
     * 创建GlobalVillageItemHandler的实例
     * 
     * @param item
     *            GlobalVillage的View对象
     */
    GlobalVillageItemHandler(GlobalVillageListItemView item)
    {
        super(item);
    }
}
