/*
 * Click listener that closes the TextInputDialog it was built with. It also stores the
 * PriceClickListener it was given, but a click does nothing more than close the dialog.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.TextInputDialog;

/**
 * 关闭按钮的点击监听器
 * 
 */

final class DismissClickListener implements View.OnClickListener
{
    final PriceClickListener account;
    final TextInputDialog priceText;

    /**
     * 创建DismissClickListener的实例
     * 
     * @param item
     *            价格点击监听器
     * @param priceText
     *            文本操作的Dialog
     */
    DismissClickListener(PriceClickListener item, TextInputDialog priceText)
    {
        this.account = item;
        this.priceText = priceText;
    }

    /**
     * 点击事件
     * 
     * @param v
     *            点击事件的view对象
     */
    @Override
    public final void onClick(View v)
    {
        // Closing here reads no input and sends nothing, unlike ModifyPriceClickListener's confirm
        // path.
        this.priceText.dismiss();
    }
}
