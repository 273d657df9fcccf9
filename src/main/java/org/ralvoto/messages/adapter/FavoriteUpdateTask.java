package org.ralvoto.messages.adapter;

/**
 * 收藏联系人更新的task
 * 
 */
final class FavoriteUpdateTask implements Runnable
{
    final FavoriteListItem item;

    /**
     * 创建FavoriteUpdateTask的实例
     * 
     * @param item
     *            收藏条目对象
     */
    FavoriteUpdateTask(FavoriteListItem item)
    {
        this.item = item;
    }

    /**
     * 执行更新联系人的方法
     */
    public final void run()
    {
        FavoriteListItem.access$5000(this.item);
    }
}
