/*
 * Drives a key list item's slide animations by re-posting messages to itself every 10 ms. What 0
 * moves the left layout right by animDistance, then snaps it flush to the screen and hides the
 * delete buttons. What 1 moves it toward the position that uncovers delWidth of delete buttons,
 * then snaps there and shows them. What 3 and 4 step slideStep up or down and apply it as a line
 * margin. Each loop stops once its test fails.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.MessageUtils2;

final class SlideHandler extends ItemHandler {

    final PGPKeyListItem listItem;

    SlideHandler(PGPKeyListItem listItem, PGPKeyListItem listItem1) {
        super(listItem1);
        this.listItem = listItem;
    }

    @Override
    public final void handleMessage(Message message) {
        // The default case comes first but only catches values other than 0, 1, 3 and 4.
        switch (message.what) {
            default:
                break;

            case 0:
                // Stepping continues while one more step stays short of the screen width. The step
                // that would reach it is replaced by a snap to the full-width position.
                if (listItem.leftLayout.getRight() + listItem.animDistance < MessageUtils2.getScreenWidth(listItem.context)) {
                    listItem.leftLayout.layout(listItem.leftLayout.getLeft() + listItem.animDistance,
                	 listItem.leftLayout.getTop(), listItem.leftLayout.getRight() + listItem.animDistance, listItem.leftLayout.getBottom());
                    sendEmptyMessageDelayed(0, 10L);
                } else {
                	// The left edge lands at 0, flush with the screen.
                	listItem.leftLayout.layout(0,
                        listItem.leftLayout.getTop(), MessageUtils2.getScreenWidth(listItem.context), listItem.leftLayout.getBottom());
                    listItem.setDelButtonsVisible(false);
                }
                break;

            case 3:
                // What 3 repeats while slideStep is at most 67, and what 4 below repeats while it
                // is at least 30; each pass moves slideStep one step toward the bound.
                if (listItem.slideStep <= 67) {
                    // Example: starting at 30, what 3 applies margins 30 through 67 over 38 passes
                    // and leaves slideStep at 68.
                    listItem.setLineMargin(listItem.slideStep);
                    listItem.slideStep++;
                    sendEmptyMessageDelayed(3, 10L);
                }
                break;

            case 4:
                // Example: starting at 68, what 4 applies 68 down to 30 and leaves slideStep at
                // 29, which is low enough for what 3 to run again.
                if (listItem.slideStep >= 30) {
                    listItem.setLineMargin(listItem.slideStep);
                    listItem.slideStep--;
                    sendEmptyMessageDelayed(4, 10L);
                }
                break;

            case 1:
                // A distance above 1 moves right; any other distance moves left until one more
                // step would reach the open right edge. Example with screen 1080 and delWidth 200,
                // giving an open edge of 880: distance -40 moves right from 1000 to 960 and then
                // 920, and since 880 is not above 880 it snaps to left -200 and right 880.
                if (listItem.animDistance > 1) {
                    if (listItem.leftLayout.getRight() + listItem.animDistance < MessageUtils2.getScreenWidth(listItem.context) - listItem.delWidth) {
                        listItem.leftLayout.layout(
                        	listItem.leftLayout.getLeft() + listItem.animDistance,
                        	listItem.leftLayout.getTop(),
                            listItem.leftLayout.getRight() + listItem.animDistance,
                            listItem.leftLayout.getBottom());
                        sendEmptyMessageDelayed(1, 10L);
                    } else {
                        listItem.setDelButtonsVisible(true);
                        listItem.leftLayout.layout(-listItem.delWidth,
                                listItem.leftLayout.getTop(),
                                MessageUtils2.getScreenWidth(listItem.context) - listItem.delWidth,
                                listItem.leftLayout.getBottom());
                    }
                } else if (listItem.leftLayout.getRight() + listItem.animDistance > MessageUtils2.getScreenWidth(listItem.context) - listItem.delWidth) {
                    listItem.leftLayout.layout(listItem.leftLayout.getLeft() + listItem.animDistance, listItem.leftLayout.getTop(), listItem.leftLayout.getRight() + listItem.animDistance, listItem.leftLayout.getBottom());
                    sendEmptyMessageDelayed(1, 10L);
                } else {
                    listItem.setDelButtonsVisible(true);
                    listItem.leftLayout.layout(-listItem.delWidth,
                            listItem.leftLayout.getTop(),
                            MessageUtils2.getScreenWidth(listItem.context) - listItem.delWidth,
                            listItem.leftLayout.getBottom());
                }
                break;
        }
        return;
    }
}
