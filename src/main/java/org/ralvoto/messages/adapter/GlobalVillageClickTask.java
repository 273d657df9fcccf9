/*
 * Runnable that clears a GlobalVillageListItemView's pressed state and then calls its onItemClick,
 * the same steps FavoriteItemClickTask takes for favorite rows.
 */
package org.ralvoto.messages.adapter;

/**
 * 点击Global村的task
 * 
 */

final class GlobalVillageClickTask implements Runnable
{
    final GlobalVillageListItemView item;

    /**
     * 创建GlobalVillageClickTask实例
     * 
     * @param item
     *            list条目的视图对象
     */
    GlobalVillageClickTask(GlobalVillageListItemView item)
    {
        this.item = item;
    }

    /**
     * 执行点击方法
     */
    public final void run()
    {
        this.item.setPressed(false);
        this.item.onItemClick();
    }
}
