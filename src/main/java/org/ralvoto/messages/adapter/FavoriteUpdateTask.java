package org.ralvoto.messages.adapter;

import org.ralvoto.messages.voice.Conversation;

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
        // Only chats with people show recipient names; account chats keep their title.
        if (this.item.conversation.getType() != 1)
        {
            this.item.fromView.setText(Conversation.formatTitle(
                    this.item.conversation.getRecipients().toDisplayString(this.item.context, ", ")));
        }
    }
}
