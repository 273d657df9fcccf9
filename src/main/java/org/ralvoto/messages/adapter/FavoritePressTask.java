/*
 * Runnable that shows a FavoriteListItem as pressed only while its state is 0. It moves state to
 * 1, so repeat runs change nothing until state is reset.
 */
package org.ralvoto.messages.adapter;

/**
 * 收藏联系人按下事件
 * 
 */

final class FavoritePressTask implements Runnable
{
    final FavoriteListItem item;

    /**
     * 创建FavoritePressTask的实例
     * 
     * @param item
     *            收藏联系人
     */
    FavoritePressTask(FavoriteListItem item)
    {
        this.item = item;
    }

    /**
     * 执行按下事件
     */
    public final void run()
    {
        if (this.item.state == 0)
        {
            this.item.state = 1;
            this.item.setPressed(true);
            this.item.refreshDrawableState();
        }
    }
}
