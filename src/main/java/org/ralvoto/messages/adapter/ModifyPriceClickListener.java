/*
 * Confirm handler for the price dialog. It reads the typed price and closes the dialog. If the
 * price differs from the gift's current one, it posts a progress tip to the item's handler and
 * sends a MODIFY command with the gift id and new price. Empty or non-numeric input returns early
 * and leaves the dialog open.
 */
package org.ralvoto.messages.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.widget.TextInputDialog;
import org.ralvoto.messages.xmpp.MucItemAction;
import org.ralvoto.messages7.R;
import app.text.StringUtil;

/**
 * 修改礼物价格的点击监听器
 * 
 */

final class ModifyPriceClickListener implements View.OnClickListener
{
    final PriceClickListener account;
    final TextInputDialog priceText;

    /**
     * 创建ModifyPriceClickListener实例
     * 
     * @param account
     *            价格点击监听器
     * @param priceText
     *            价格Dialog
     */
    ModifyPriceClickListener(PriceClickListener account, TextInputDialog priceText)
    {
        this.account = account;
        this.priceText = priceText;
    }

    /**
     * 点击方式
     * 
     * @param view
     *            view对象
     */
    @Override
    public final void onClick(View view)
    {
        String priceTemp = this.priceText.getInputText();
        if (StringUtil.isEmpty(priceTemp))
        {
            return;
        }
        // Input that is not a whole number leaves the dialog open and sends nothing.
        int price;
        try
        {
            price = Integer.valueOf(priceTemp);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        this.priceText.dismiss();
        // An unchanged price only shows a toast, and the dialog is already closed by now. Example:
        // current 50 and input "50" give a toast and no command.
        if (this.account.account.getPrice() == price)
        {
            Toast.makeText(this.account.item.context, R.string.em_price_not_changed_toast, 0).show();
            return;
        }

        Bundle data = new Bundle();
        data.putString("tip", this.account.item.context.getResources().getString(R.string.em_gift_modifying));
        Message msg = new Message();
        // What 100 with a "tip" string in its Bundle is the same message form
        // RemoveGiftClickListener posts before its command.
        msg.what = 100;
        msg.setData(data);
        this.account.item.handler.sendMessage(msg);
        MessageTasks.sendCommand(this.account.item.handler, this.account.item.context, MucItemAction.MODIFY, this.account.account.getGiftId(), price);
    }
}
