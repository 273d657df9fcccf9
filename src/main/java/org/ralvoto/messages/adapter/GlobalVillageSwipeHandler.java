/*
 * Steps a GlobalVillageListItemView's left layout by posting itself again every 10 ms. What 1
 * slides the row until delBtnWidth is exposed on the right, then shows the delete button. What 0
 * slides it back to fill the screen width and hides the button. The view that moves comes from
 * getObject, so a null there drops the message.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * GlobalVillage item滑动的handler
 *
 */
final class GlobalVillageSwipeHandler extends GlobalVillageItemHandler
{
    /**
     * Read only in the leftward step of what 1; every other read goes through the view from
     * getObject.
     */
    final GlobalVillageListItemView item;

    GlobalVillageSwipeHandler(GlobalVillageListItemView item, GlobalVillageListItemView view)
    {
        super(view);
        this.item = item;
    }

    public final void handleMessage(Message msg)
    {
        GlobalVillageListItemView view = (GlobalVillageListItemView) getObject();
        if (view == null)
        {
            return;
        }
        switch (msg.what)
        {
            case 1:
                // With slideOffset above 1, the layout moves until right plus offset reaches the
                // screen width minus delBtnWidth. Otherwise it moves while right plus offset is
                // still beyond that limit. Example: width 720, delBtnWidth 120, right 720, offset
                // -30 gives 690 > 600, so it shifts and posts again.
                if (view.slideOffset > 1)
                {
                    if (view.leftLayout.getRight() + view.slideOffset < MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth)
                    {
                        view.leftLayout.layout(view.leftLayout.getLeft() + view.slideOffset, view.leftLayout.getTop(), view.leftLayout.getRight() + view.slideOffset, view.leftLayout.getBottom());
                        sendEmptyMessageDelayed(1, 10L);
                        return;
                    }
                    view.setDelButtonVisible(true);
                    // The last frame pins the layout to -delBtnWidth through width minus
                    // delBtnWidth, for example -120..600, dropping the final step's overshoot.
                    view.leftLayout.layout(0 - view.delBtnWidth, view.leftLayout.getTop(), MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth, view.leftLayout.getBottom());
                    return;
                }
                if (view.leftLayout.getRight() + view.slideOffset > MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth)
                {
                    view.leftLayout.layout(view.leftLayout.getLeft() + this.item.slideOffset, this.item.leftLayout.getTop(), view.leftLayout.getRight() + view.slideOffset, view.leftLayout.getBottom());
                    sendEmptyMessageDelayed(1, 10L);
                    return;
                }
                view.setDelButtonVisible(true);
                view.leftLayout.layout(0 - view.delBtnWidth, view.leftLayout.getTop(), MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth, view.leftLayout.getBottom());
                return;
            case 0:
                // What 0 slides right until the screen width, then snaps closed with setDelButtonVisible
                // false.
                if (view.leftLayout.getRight() + view.slideOffset < MessageUtils2.getScreenWidth(view.context))
                {
                    view.leftLayout.layout(view.leftLayout.getLeft() + view.slideOffset, view.leftLayout.getTop(), view.leftLayout.getRight() + view.slideOffset, view.leftLayout.getBottom());
                    sendEmptyMessageDelayed(0, 10L);
                    return;
                }
                // The layout is pinned to exactly 0 through the screen width, whatever overshoot
                // the last step would have had.
                view.leftLayout.layout(0, view.leftLayout.getTop(), MessageUtils2.getScreenWidth(view.context), view.leftLayout.getBottom());
                view.setDelButtonVisible(false);
                return;
            default:
                return;
        }
    }
}
