/*
 * Drives step animations for a conversation list item by re-sending its own message every 10 ms.
 * Messages 0 and 1 shift leftLayout by animOffset on each tick until an edge limit is reached,
 * then snap it to a final position and hide or show the delete buttons. Messages 3 and 4 step
 * animTarget up or down and apply it as a line margin. Two items are held, object from getObject
 * and owner as a direct field, and the steps read from both.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.MessageUtils2;

final class SlideHandler2 extends ConversationItemHandler {

    /**
     * object goes to the base handler and is read back through getObject; owner is kept in a
     * field.
     */
    SlideHandler2(ConversationListItem owner, ConversationListItem object) {
        super(object);
        this.owner = owner;
    }

    final ConversationListItem owner;

    @Override
    public final void handleMessage(Message msg) {
        // A null object drops the message, which also ends any running sequence because nothing is
        // re-posted.
        ConversationListItem object = (ConversationListItem) this.getObject();
        if (object != null) {
            switch (msg.what) {
            case 0:
                // Sliding goes on while the right edge after one more step stays under the screen
                // width; for example, width 480, right 440 and offset 20 give 460 and another
                // tick, while right 460 gives 480 and the final snap.
                if (object.leftLayout.getRight() + object.animOffset < MessageUtils2
                        .getScreenWidth(object.context)) {
                    object.leftLayout.layout(object.leftLayout.getLeft()
                            + object.animOffset, object.leftLayout.getTop(),
                            owner.leftLayout.getRight() + object.animOffset,
                            object.leftLayout.getBottom());
                    // Re-posting what 0 after 10 ms repeats the step until the else branch stops
                    // it.
                    sendEmptyMessageDelayed(0, 10);
                } else {
                    // Final step: the left edge lands at 0, and the right edge is pinned to the
                    // screen width.
                    object.leftLayout.layout(0,
                            object.leftLayout.getTop(), MessageUtils2
                                    .getScreenWidth(owner.context),
                            object.leftLayout.getBottom());
                    object.setDelButtonsVisible(false);
                }
                break;
            case 1:
                // An animOffset above 1 moves the layout right and stops at screen width minus
                // delBtnWidth; otherwise the test is flipped and the layout moves until its right
                // edge would reach that mark from above.
                if(object.animOffset>1){
                    if (object.leftLayout.getRight() + object.animOffset < MessageUtils2
                            .getScreenWidth(object.context)
                            - object.delBtnWidth) {
                        object.leftLayout.layout(object.leftLayout.getLeft()
                                + object.animOffset, object.leftLayout.getTop(),
                                object.leftLayout.getRight() + object.animOffset,
                                object.leftLayout.getBottom());
                        sendEmptyMessageDelayed(1, 10);
                    } else {
                        object.setDelButtonsVisible(true);
                        // In the final position the layout is shifted left by delBtnWidth, with
                        // its right edge at screen width minus delBtnWidth.
                        object.leftLayout.layout(-object.delBtnWidth, object.leftLayout.getTop(),
                                MessageUtils2.getScreenWidth(object.context) - object.delBtnWidth, object.leftLayout.getBottom());
                    }
                }else{
                    // Example: width 480, delBtnWidth 80 and offset -20; right 440 gives 420,
                    // which is above 400, so it steps, while right 420 gives 400, which is not
                    // above, so it snaps to -80 and 400.
                    if (object.leftLayout.getRight() + object.animOffset > MessageUtils2
                            .getScreenWidth(object.context)
                            - owner.delBtnWidth) {
                        owner.leftLayout.layout(object.leftLayout.getLeft()
                                + object.animOffset, object.leftLayout.getTop(),
                                owner.leftLayout.getRight() + object.animOffset,
                                object.leftLayout.getBottom());
                        sendEmptyMessageDelayed(1, 10);
                    } else {
                        object.setDelButtonsVisible(true);
                        object.leftLayout.layout(-object.delBtnWidth, object.leftLayout.getTop(),
                                MessageUtils2.getScreenWidth(owner.context) - object.delBtnWidth, object.leftLayout.getBottom());
                    }
                }
            break;

            case 3:
                // Steps the line margin one dp each tick until animTarget exceeds 67.
                if (object.animTarget <= 67) {
                    owner.setLineMargin(object.animTarget);
                    owner.layoutTimeView();
                    // For example, starting from 30 this runs 38 ticks, about 380 ms, before it
                    // stops.
                    object.animTarget++;
                    sendEmptyMessageDelayed(3, 10);
                }
                break;

            case 4:
                // The mirror of case 3: it steps down while animTarget is at least 30.
                if (object.animTarget >= 30) {
                    owner.setLineMargin(object.animTarget);
                    // Unlike message 3, each step here calls initResources instead of
                    // layoutTimeView.
                    object.initResources();
                    object.animTarget--;
                    sendEmptyMessageDelayed(4, 10);
                }
                break;
            }
        }
    }

}
