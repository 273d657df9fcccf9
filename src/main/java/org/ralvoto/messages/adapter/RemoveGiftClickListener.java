/*
 * Click handler that removes a gift. It first posts a what-100 message carrying the removing tip
 * text to the shop item's handler. It then sends a REMOVE command with the gift's id and price
 * through MessageTasks, using that same handler.
 */
package org.ralvoto.messages.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.MucItemAction;
import org.ralvoto.messages7.R;

/**
 * 移除礼物条目的点击监听器
 * 
 */

final class RemoveGiftClickListener implements View.OnClickListener
{
    final RalvotoShopManageItem item;
    final GiftInfo info;

    /**
     * 创建RemoveGiftClickListener实例
     * 
     * @param item
     *            商店管理条目
     * @param info
     *            礼物信息
     */

    RemoveGiftClickListener(RalvotoShopManageItem item, GiftInfo info)
    {
        this.item = item;
        this.info = info;
    }

    /**
     * 点击事件
     * 
     * @param view
     *            view布局对象
     */
    @Override
    public final void onClick(View view)
    {
        Bundle data = new Bundle();
        data.putString("tip", this.item.context.getResources().getString(R.string.em_gift_removing));
        Message msg = new Message();
        msg.what = 100;
        msg.setData(data);
        // The tip message is handed to the handler before sendCommand is called with that handler.
        this.item.handler.sendMessage(msg);
        MessageTasks.sendCommand(this.item.handler, this.item.context, MucItemAction.REMOVE, this.info.getGiftId(), this.info.getPrice());
    }
}
