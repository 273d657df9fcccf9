/*
 * Animates a FavoriteListItem's left layout by posting itself again every 10 ms. What 0 slides the
 * row back out to the screen width and hides the delete button. What 1 slides it until the delete
 * button width is exposed, then shows the button. What 3 and 4 step the bottom line margin up or
 * down by one pixel. The row that moves is read from getObject on each message, while the item
 * passed separately supplies resources and receives the margin and button calls.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

/**
 * 收藏item滑动时的handler
 * 
 */
final class FavoriteSwipeHandler extends FavoriteItemHandler
{
    final FavoriteListItem item;

    /**
     * 创建FavoriteSwipeHandler的实例
     * 
     * @param item
     *            item对象
     * @param localObject
     *            待更新对象
     */
    FavoriteSwipeHandler(FavoriteListItem item, FavoriteListItem localObject)
    {
        super(localObject);
        this.item = item;
    }

    /**
     * 处理消息的方法
     * 
     * @param msg
     *            message对象
     */
    @Override
    public final void handleMessage(Message msg)
    {
        // When getObject yields null the message is ignored, which also ends any repeat chain.
        FavoriteListItem message = (FavoriteListItem) getObject();
        if (message != null)
        {
            switch (msg.what)
            {
                case 0:
                    // Each frame shifts by slideOffset while right plus offset stays under the
                    // screen width. Example: width 720, right 700, offset 15 gives 715 < 720, so
                    // it shifts and posts again. Next, 715 + 15 = 730 fails the test, so it snaps
                    // to 0..720.
                    if (message.leftLayout.getRight() + message.slideOffset < MessageUtils2.getScreenWidth(message.context))
                    {
                        message.leftLayout.layout(message.leftLayout.getLeft() + message.slideOffset, message.leftLayout.getTop(), message.leftLayout.getRight()
                                + message.slideOffset, message.leftLayout.getBottom());
                        sendEmptyMessageDelayed(0, 10L);
                        return;
                    }
                    // The last frame pins the layout to exactly 0 through the screen width,
                    // dropping any overshoot from the final step.
                    message.leftLayout.layout(0, message.leftLayout.getTop(), MessageUtils2.getScreenWidth(message.context),
                            message.leftLayout.getBottom());
                    this.item.setDelButtonVisible(false);
                    return;

                case 1:
                    // A slideOffset above 1 steps until right plus offset reaches the screen width
                    // minus the delete button width. A value of 1 or less steps while right plus
                    // offset is still beyond that limit.
                    if (message.slideOffset > 1)
                    {
                        if (message.leftLayout.getRight() + message.slideOffset < MessageUtils2.getScreenWidth(message.context)
                                - this.item.getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width))
                        {
                            message.leftLayout.layout(message.leftLayout.getLeft() + message.slideOffset, message.leftLayout.getTop(), message.leftLayout.getRight()
                                    + message.slideOffset, message.leftLayout.getBottom());
                            sendEmptyMessageDelayed(1, 10L);
                            return;
                        }
                        message.setDelButtonVisible(true);
                        // Both branches end by pinning the layout from minus the button width to
                        // the screen width minus the button width. Example: width 720 and button
                        // 120 give -120..600, exposing exactly the button width.
                        message.leftLayout.layout(0 - this.item.getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width), message.leftLayout.getTop(),
                                MessageUtils2.getScreenWidth(message.context) - this.item.getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width),
                                message.leftLayout.getBottom());
                        return;
                    }
                    if (message.leftLayout.getRight() + message.slideOffset > MessageUtils2.getScreenWidth(message.context)
                            - this.item.getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width))
                    {
                        message.leftLayout.layout(this.item.leftLayout.getLeft() + message.slideOffset, message.leftLayout.getTop(), this.item.leftLayout.getRight() + message.slideOffset,
                                message.leftLayout.getBottom());
                        sendEmptyMessageDelayed(1, 10L);
                    }
                    else
                    {
                        message.setDelButtonVisible(true);
                        message.leftLayout.layout(0 - this.item.getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width), message.leftLayout.getTop(),
                                MessageUtils2.getScreenWidth(message.context) - this.item.getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width),
                                message.leftLayout.getBottom());
                    }
                    return;
                case 3:
                    // What 3 repeats every 10 ms, one pixel at a time, while bottomLineMargin is 67
                    // or less.
                    if (message.bottomLineMargin <= 67)
                    {
                        // The margin is applied before it is incremented. Example: starting at 66,
                        // it applies 66 and 67, then stops at 68.
                        this.item.setLineMargin(message.bottomLineMargin);
                        message.bottomLineMargin++;
                        sendEmptyMessageDelayed(3, 10L);
                    }
                    return;
                case 4:
                    // Case 4 mirrors case 3 downward: it applies the margin and steps down by one
                    // every 10 ms while the checked margin is 30 or more.
                    if (message.bottomLineMargin >= 30)
                    {
                        this.item.setLineMargin(message.bottomLineMargin);
                        this.item.bottomLineMargin--;
                        sendEmptyMessageDelayed(4, 10L);
                    }
                // Case 4 falls through into default, which only returns.
                default:
                    return;
            }
        }
    }
}
