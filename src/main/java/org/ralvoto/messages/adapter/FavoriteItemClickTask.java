/*
 * Runnable that clears a FavoriteListItem's pressed state and then calls its onItemClick, in that
 * order.
 */
package org.ralvoto.messages.adapter;

/**
 * 收藏条目的item点击task
 * 
 */
final class FavoriteItemClickTask implements Runnable
{
    final FavoriteListItem item;

    /**
     * 创建FavoriteItemClickTask的实例
     * 
     * @param item
     *            收藏条目对象
     */
    FavoriteItemClickTask(FavoriteListItem item)
    {
        this.item = item;
    }

    /**
     * 执行点击
     */
    public final void run()
    {
        this.item.setPressed(false);
        this.item.onItemClick();
    }
}
