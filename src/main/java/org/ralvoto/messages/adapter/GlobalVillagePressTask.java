/*
 * Runnable that marks a GlobalVillageListItemView pressed only when its touchState is 0, then
 * refreshes the drawable state. It sets touchState to 1 first, so a later run does nothing until
 * the state is reset.
 */
package org.ralvoto.messages.adapter;

/**
 * 长按GlobalVillage item的task
 * 
 */

final class GlobalVillagePressTask implements Runnable
{
    final GlobalVillageListItemView item;

    /**
     * 创建GlobalVillagePressTask的实例
     * 
     * @param item
     *            条目对象
     */
    GlobalVillagePressTask(GlobalVillageListItemView item)
    {
        this.item = item;
    }

    /**
     * 执行按压Village的方法
     */
    public final void run()
    {
        if (this.item.touchState == 0)
        {
            this.item.touchState = 1;
            this.item.setPressed(true);
            this.item.refreshDrawableState();
        }
    }
}
